/*
 * Starts the Spring Boot application over the com.garralin packages with MongoDB
 * auto-configuration turned off, pointing Elasticsearch repositories at one package and JPA
 * repositories and entities at two others. It also supplies a shared thread pool for asynchronous
 * tasks and a CORS policy that applies to every request path.
 */
package com.garralin.main;

import java.util.concurrent.ThreadPoolExecutor;

import org.jetbrains.annotations.NotNull;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.data.elasticsearch.repository.config.EnableElasticsearchRepositories;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@SpringBootApplication(exclude = MongoAutoConfiguration.class, scanBasePackages = "com.garralin")
@EnableElasticsearchRepositories(basePackages = "com.garralin.es.dao")
@EnableJpaRepositories(basePackages = {"com.garralin.sms.dao", "com.garralin.office.repositories"})
@EntityScan(basePackages = {"com.garralin.sms.entity","com.garralin.office.entities"})
public class AtlasMainApplication {
    public static void main(String[] args) {
        SpringApplication.run(AtlasMainApplication.class, args);
    }

    @Bean // 注入Bean处理处理异步任务
    public ThreadPoolTaskExecutor executor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // With 30 core threads and a queue of 1000, extra tasks wait in the queue, and threads
        // beyond 30 are started only once the queue is full; the maximum thread count is
        // effectively unbounded.
        executor.setCorePoolSize(30);
        executor.setMaxPoolSize(Integer.MAX_VALUE);
        executor.setQueueCapacity(1000);
        executor.setThreadNamePrefix("es-demo");
        // Threads above the core size are reclaimed after 600 idle seconds, and shutdown waits for
        // queued and running tasks to finish.
        executor.setKeepAliveSeconds(600);
        executor.setWaitForTasksToCompleteOnShutdown(true);
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
        executor.initialize();
        return executor;
    }

    @Bean
    public WebMvcConfigurer crossOriginConfigurer() {
        return new WebMvcConfigurer() {
            @Override
            public void addCorsMappings(@NotNull CorsRegistry registry) {
                // Any origin pattern may call any path with GET, POST, PUT or DELETE, but without
                // credentials.
                registry.addMapping("/**")
                        .allowedOriginPatterns("*")
                        .allowCredentials(false)
                        .allowedMethods("GET", "POST", "PUT", "DELETE");
            }
        };
    }
}
