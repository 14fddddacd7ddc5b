/*
 * Lists the data types synced to Elasticsearch, where each value's type string is both its index
 * name and its key in es-entity-config.json; ALL is left out wherever list(false) is used.
 */
package com.garralin.es.constant;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 同步到 ES 的数据类型, type 即索引名
 */
public enum ObjectType {
    ALL("all"),
    DOCUMENT("document"),
    NOTICE("notice");

    public final String type;

    ObjectType(String type) {
        this.type = type;
    }

    /**
     * With withAll false, ALL is dropped, so list(false) gives DOCUMENT then NOTICE in declaration
     * order.
     */
    public static List<ObjectType> list(boolean withAll) {
        return Arrays.stream(values()).filter(t -> withAll || t != ALL).collect(Collectors.toList());
    }

    /**
     * The match is exact and case-sensitive; an unknown or null type throws
     * IllegalArgumentException.
     */
    public static ObjectType fromType(String type) {
        return Arrays.stream(values()).filter(t -> t.type.equals(type)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("未知的数据类型 : " + type));
    }
}
