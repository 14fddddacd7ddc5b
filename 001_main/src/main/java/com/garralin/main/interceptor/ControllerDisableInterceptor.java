/*
 * Rejects every request it is registered for by throwing ForbiddenException before the controller
 * runs. WebConfigurer decides which paths that covers, and GlobalExceptionHandler turns the
 * exception into a 403 response.
 */
package com.garralin.main.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.ForbiddenException;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class ControllerDisableInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        throw new ForbiddenException("当前模块已禁用");
    }
}
