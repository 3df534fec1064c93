/*
 * Verification result holding a single integer status.
 */
package com.cylavio.sdk.entity;

public class Verification {
    public int status;
}
