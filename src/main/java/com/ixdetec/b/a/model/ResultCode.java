/*
 * Reply codes compared with ApiResponse.getCode(). SUCCESS is zero, and TOKEN_INVALID makes the
 * retry callbacks clear the token and resend.
 */
package com.ixdetec.b.a.model;

public final class ResultCode {
    public static final Integer SUCCESS = 0;
    public static final Integer ERROR_PARAMS = 10001;

    public static final Integer ERROR_LIMIT = 20001;
    public static final Integer TOKEN_INVALID = 30001;
    public static final Integer ERROR_ACCESS = 40001;

    public static final Integer ERROR_SERVER = 500;
}
