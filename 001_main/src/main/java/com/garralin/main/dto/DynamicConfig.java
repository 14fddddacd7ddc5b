/*
 * One runtime-editable setting. The key and description are fixed, while the value can be replaced
 * in place. value is typed Object, so the tests store an array, a number or a string as-is.
 */
package com.garralin.main.dto;

/**
 * 可动态配置项
 */
public class DynamicConfig {
    private final String key;
    private Object value;
    private final String desc;

    public DynamicConfig(String key, Object value, String desc) {
        this.key = key;
        this.value = value;
        this.desc = desc;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }
}
