/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.dordanix.frogcam.base;

@SuppressWarnings("unused")
public class InternalException extends Exception {

    public InternalException(Throwable wrap) {
        super(wrap);
    }
}
