/*
 * Success body carrying a payload, with code fixed at 200 and message at success; ok wraps it in a
 * 200 ResponseEntity. data may be null, as when logs are cleared.
 */
package com.garralin.base.response;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * 带数据的接口返回体
 */
public class ObjectResponse extends BaseResponse {
    private final Object data;

    public ObjectResponse(Object data) {
        super(HttpStatus.OK.value(), "success");
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public static ResponseEntity<BaseResponse> ok(Object data) {
        return ResponseEntity.ok(new ObjectResponse(data));
    }
}
