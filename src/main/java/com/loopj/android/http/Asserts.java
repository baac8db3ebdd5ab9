/*
 * Throws an AssertionError with the given message whenever the condition is false, whether or not
 * JVM assertions are enabled.
 */
package com.loopj.android.http;

class Asserts {
    public static void asserts(boolean expression, String message) {
        if (!expression) {
            throw new AssertionError(message);
        }
    }
}
