/*
 * Checked exception thrown by OptionalResult.getResult when the wrapped value is null.
 */
package com.syridor.schedulereportsc.exception;

public class NullOptionnalResultException extends Exception {
    public NullOptionnalResultException() {
        super();
    }
}
