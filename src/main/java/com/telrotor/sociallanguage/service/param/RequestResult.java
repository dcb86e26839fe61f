/*
 * Carries a request's result code, zero by default, and an untyped data payload.
 */
package com.telrotor.sociallanguage.service.param;

public class RequestResult {

    public int resultCode;

    public Object data;

    public RequestResult() {
        resultCode = 0;
    }
}
