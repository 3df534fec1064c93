/*
 * Request with only the base app and device fields.
 */
package com.cylavio.sdk.entity;

public class HeartBeatRequest extends BaseRequest {
}
