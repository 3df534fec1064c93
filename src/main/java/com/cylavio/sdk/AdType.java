/*
 * Declares an enum with no constants, so it has no values.
 */
package com.cylavio.sdk;

public enum AdType {
    ;
}
