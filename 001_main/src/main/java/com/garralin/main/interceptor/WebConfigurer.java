/*
 * Registers the rejecting interceptor on the root path and, for each module switched off in
 * BaseConfig, on that module's base path and everything beneath it, logging a warning per disabled
 * module. It also appends an exception resolver so that exceptions from requests without a
 * controller handler still reach the @ControllerAdvice methods.
 */
package com.garralin.main.interceptor;

import cn.hutool.log.StaticLog;

import com.garralin.base.config.BaseConfig;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.mvc.method.annotation.ExceptionHandlerExceptionResolver;

@Configuration
public class WebConfigurer implements WebMvcConfigurer {

    @Resource
    private ControllerDisableInterceptor controllerDisableInterceptor;
    @Resource
    private BaseConfig baseConfig;

    /**
     * The body is empty, so no extra static resource locations are added.
     */
    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        InterceptorRegistration interceptorRegistration = registry.addInterceptor(controllerDisableInterceptor);
        // The root path is rejected whatever the configuration says, because this pattern is added
        // unconditionally.
        interceptorRegistration.addPathPatterns("/");
        if (baseConfig.disableOcr) {
            // Both the bare prefix and its subpaths are listed, so "/ocr" and, for example,
            // "/ocr/scan" are both blocked.
            interceptorRegistration.addPathPatterns("/ocr");
            interceptorRegistration.addPathPatterns("/ocr/**");
            StaticLog.warn("ocr识别模块已禁用!");
        }
        if (baseConfig.disableSms) {
            interceptorRegistration.addPathPatterns("/sms");
            interceptorRegistration.addPathPatterns("/sms/**");
            StaticLog.warn("短信模块已禁用!");
        }
        if (baseConfig.disableEss) {
            interceptorRegistration.addPathPatterns("/ess");
            interceptorRegistration.addPathPatterns("/ess/**");
            StaticLog.warn("电子签章模块已禁用!");
        }
        if (baseConfig.disableWeb) {
            interceptorRegistration.addPathPatterns("/web");
            interceptorRegistration.addPathPatterns("/web/**");
            StaticLog.warn("web模块已禁用!");
        }
    }

    /**
     * GlobalExceptionHandler answers only for controller methods; a rejected path that no controller
     * serves, such as "/", reaches it through this last resolver, as if no handler were known.
     */
    @Override
    public void extendHandlerExceptionResolvers(List<HandlerExceptionResolver> resolvers) {
        // The first ExceptionHandlerExceptionResolver found is wrapped in a lambda that always
        // passes a null handler, and the lambda is appended at the end of the list. It therefore
        // runs only after the default resolvers have declined. If no such resolver is present,
        // nothing is added.
        resolvers.stream().filter(ExceptionHandlerExceptionResolver.class::isInstance).findFirst()
                .ifPresent(advice -> resolvers.add((request, response, handler, e) -> advice.resolveException(request, response, null, e)));
    }
}
