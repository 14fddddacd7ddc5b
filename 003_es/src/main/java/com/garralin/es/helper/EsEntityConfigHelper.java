/*
 * Reads es-entity-config.json once, when the class is first used, and maps each type except ALL to
 * the EsEntityConfig under its type key.
 */
package com.garralin.es.helper;

import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.garralin.es.config.EsEntityConfig;
import com.garralin.es.constant.ObjectType;

import java.util.EnumMap;
import java.util.Map;

/**
 * 各类型的数据抓取配置, 启动时从 es-entity-config.json 读入, 之后由动态配置修改
 */
public class EsEntityConfigHelper {
    private static final Map<ObjectType, EsEntityConfig> CONFIGS = new EnumMap<>(ObjectType.class);

    static {
        final JSONObject json = JSONUtil.parseObj(ResourceUtil.readUtf8Str("es-entity-config.json"));
        ObjectType.list(false).forEach(t -> CONFIGS.put(t, json.getBean(t.type, EsEntityConfig.class)));
    }

    /**
     * ALL is never put into the map, so asking for it returns null.
     */
    public static EsEntityConfig getConfig(ObjectType objectType) {
        return CONFIGS.get(objectType);
    }
}
