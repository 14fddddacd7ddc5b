/*
 * Turns exceptions raised while handling a request into error responses built by
 * BaseResponse.error, logging each one with the request method and URI. Spring picks the handler
 * whose declared exception type is closest to the thrown one. BadRequestException,
 * ResponseStatusException and ForbiddenException therefore get their own status codes, while other
 * runtime exceptions and any remaining throwables fall through to the two generic handlers.
 */
package com.garralin.main.exception;

import cn.hutool.log.StaticLog;

import com.garralin.base.response.BaseResponse;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.server.ResponseStatusException;

/**
 * 异常处理
 */
@ControllerAdvice
public class GlobalExceptionHandler {

    @ExceptionHandler(BadRequestException.class)
    @ResponseBody
    public ResponseEntity<BaseResponse> handleBadRequestException(HttpServletRequest request, Exception e) {
        StaticLog.error(e, "请求{} 参数有误 {} ", request.getMethod() + " " + request.getRequestURI(), e.getMessage());
        return BaseResponse.error(e.getMessage(), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(ResponseStatusException.class)
    @ResponseBody
    public ResponseEntity<BaseResponse> handleResponseStatusException(HttpServletRequest request, ResponseStatusException e) {
        StaticLog.error(e, "请求{} 参数有误 {} ", request.getMethod() + " " + request.getRequestURI(), e.getMessage());
        // The status comes from the exception itself, so whoever throws it decides the HTTP code.
        return BaseResponse.error(e.getMessage(), e.getStatus());
    }

    @ExceptionHandler(ForbiddenException.class)
    @ResponseBody
    public ResponseEntity<BaseResponse> handleForbiddenException(HttpServletRequest request, Exception e) {
        StaticLog.error(e, "请求{} 已被禁止 : {}", request.getMethod() + " " + request.getRequestURI(), e.getMessage());
        return BaseResponse.error(e.getMessage(), HttpStatus.FORBIDDEN);
    }

    /**
     * This catches every RuntimeException that has no more specific handler above.
     */
    @ExceptionHandler(value = RuntimeException.class)
    @ResponseBody
    public ResponseEntity<BaseResponse> doHandle(HttpServletRequest request, Exception e) {
        StaticLog.error(e, "请求{}发生异常 {}", request.getMethod() + " " + request.getRequestURI(), e.getMessage());
        return BaseResponse.error(e.getMessage());
    }

    /**
     * This catches checked exceptions and errors that the RuntimeException handler cannot take. It
     * has no request parameter, so only the throwable is logged.
     */
    @ExceptionHandler(value = Throwable.class)
    @ResponseBody
    public ResponseEntity<BaseResponse> doHandle(Throwable e) {
        StaticLog.error(e);
        return BaseResponse.error(e.getMessage());
    }
}
