/*
 * Checked exception for API failures; statusCode starts at 500.
 */
package com.ixdetec.error;

public class ApiException extends Exception {

    private Integer statusCode = 500;

    public ApiException() {
    }

    public ApiException(String message) {
        super(message);
    }

}
