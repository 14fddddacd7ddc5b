/*
 * Response body holding a numeric code and a message. Its static helpers build an error
 * ResponseEntity whose body code repeats the HTTP status, which defaults to 500 when no status is
 * given.
 */
package com.garralin.base.response;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * 接口返回体
 */
public class BaseResponse {
    private final int code;
    private final String message;

    public BaseResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static ResponseEntity<BaseResponse> error(String message) {
        return error(message, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    public static ResponseEntity<BaseResponse> error(String message, HttpStatus status) {
        // status.value() puts the same number in the body as in the status line, for example 403
        // for FORBIDDEN.
        return ResponseEntity.status(status).body(new BaseResponse(status.value(), message));
    }
}
