/*
 * Publishes five OpenAPI 3.0 documentation groups, one per module, each built the same way by a
 * Docket bean that picks controllers from one base package. All groups share the contact and
 * version produced by apiInfo. Each group differs only in bean name, group name, title,
 * description and package.
 */
package com.garralin.main;

import io.swagger.annotations.Api;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

/**
 * swagger api配置
 */
@Configuration
public class SwaggerConfig {
	/**
	 * Contact details and version shown on every group; changing them changes all five groups at
	 * once.
	 */
	private static final String NAME = "demo";
	private static final String URL = "https://www.demo.example";
	private static final String EMAIL = "contact@demo.example";
	private static final String VERSION = "1.0";

	/**
	 * 搜索swagger配置
	 */
	@Bean("es")
	public Docket esApi() {
		// A handler is listed only if its class lies under the package and also carries @Api, so a
		// controller without @Api stays out of the documentation even when it is in the package.
		return new Docket(DocumentationType.OAS_30)
				.groupName("搜索")
				.apiInfo(apiInfo("Search API", "搜索相关接口"))
				.enable(true)
				.select()
				.apis(RequestHandlerSelectors.basePackage("com.garralin.es.controller")
						.and(RequestHandlerSelectors.withClassAnnotation(Api.class)))
				.paths(PathSelectors.any())
				.build();
	}

	/**
	 * The bean name must stay distinct from the other Docket beans, since Spring registers each
	 * Docket under its own name.
	 */
	@Bean("ocr")
	public Docket ocrApi() {
		return new Docket(DocumentationType.OAS_30)
				.groupName("文字识别")
				.apiInfo(apiInfo("OCR API", "ocr相关接口"))
				.enable(true)
				.select()
				.apis(RequestHandlerSelectors.basePackage("com.garralin.ocr.controller")
						.and(RequestHandlerSelectors.withClassAnnotation(Api.class)))
				.paths(PathSelectors.any())
				.build();
	}

	@Bean("sms")
	public Docket smsApi() {
		return new Docket(DocumentationType.OAS_30)
				.groupName("短信")
				.apiInfo(apiInfo("SMS API", "短信相关接口"))
				.enable(true)
				.select()
				.apis(RequestHandlerSelectors.basePackage("com.garralin.sms.controller")
						.and(RequestHandlerSelectors.withClassAnnotation(Api.class)))
				.paths(PathSelectors.any())
				.build();
	}
	
	@Bean("ess")
	public Docket essApi() {
		return new Docket(DocumentationType.OAS_30)
				.groupName("电子签章")
				.apiInfo(apiInfo("ESS API", "电子签章相关接口"))
				.enable(true)
				.select()
				.apis(RequestHandlerSelectors.basePackage("com.garralin.ess.controller")
						.and(RequestHandlerSelectors.withClassAnnotation(Api.class)))
				.paths(PathSelectors.any())
				.build();
	}

	@Bean("main")
	public Docket api() {
		return new Docket(DocumentationType.OAS_30)
				.groupName("基础组件")
				.apiInfo(apiInfo("MAIN API", "基础组件接口"))
				.enable(true)
				.select()
				.apis(RequestHandlerSelectors.basePackage("com.garralin.main.controller")
						.and(RequestHandlerSelectors.withClassAnnotation(Api.class)))
				.paths(PathSelectors.any())
				.build();
	}
	
	/**
	 * Builds the shared ApiInfo: only the title and description vary per group, while the contact
	 * and version come from the constants above.
	 */
	private ApiInfo apiInfo(String title, String desc) {
        return new ApiInfoBuilder()
                .title(title)
                .description(desc)
                .contact(new Contact(NAME, URL, EMAIL))
                .version(VERSION)
                .build();
    }
}
