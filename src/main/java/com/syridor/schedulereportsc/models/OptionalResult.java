/*
 * Wraps a possibly null value so callers test isNull or isNotNull first; getResult throws
 * NullOptionnalResultException instead of returning null, and setResult may replace the value at
 * any time.
 */
package com.syridor.schedulereportsc.models;

import com.syridor.schedulereportsc.exception.NullOptionnalResultException;

public class OptionalResult<T> {

    private T result;

    public OptionalResult() {

    }

    public OptionalResult(T result) {
        setResult(result);
    }

    public void setResult(T result) {
        this.result = result;
    }

    public boolean isNull() {
        return result == null;
    }

    public boolean isNotNull() {
        return !isNull();
    }

    public T getResult() throws NullOptionnalResultException {
        if (isNull()) {
            throw new NullOptionnalResultException();
        }
        return result;
    }
}
