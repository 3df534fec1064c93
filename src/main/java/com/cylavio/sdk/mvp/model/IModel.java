package com.cylavio.sdk.mvp.model;

/**
 * Base for Model
 */

public interface IModel {
}
