/*
 * Loads the index-default.json resource into a map when init is called; EsEntityHelper passes that
 * map as the settings of every index it creates.
 */
package com.garralin.es.config;

import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.StaticLog;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 创建索引时的默认设置
 */
@Component
public class IndexDefaultConfig {
    /**
     * Stays null until init has run, so getSettings returns null before then.
     */
    private Map<String, Object> settings;

    public void init() {
        settings = JSONUtil.parseObj(ResourceUtil.readUtf8Str("index-default.json"));
        StaticLog.info("索引默认设置 : {}", settings);
    }

    public Map<String, Object> getSettings() {
        return settings;
    }
}
