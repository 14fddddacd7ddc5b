/*
 * Keeps the types whose sync failed and retries each one through EsEntityHelper.refresh whenever
 * check runs. A type is removed only after its refresh succeeds, so a type that fails again waits
 * for the next check.
 */
package com.garralin.es.helper;

import cn.hutool.log.StaticLog;

import com.garralin.es.constant.ObjectType;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 记录同步失败的类型, 定时重新同步
 */
@Component
public class ContinueHelper {
    @Resource
    private EsEntityHelper esEntityHelper;

    /**
     * A concurrent set, so add may run while check is iterating; adding a type that is already
     * present changes nothing.
     */
    private final Set<ObjectType> failedTypes = ConcurrentHashMap.newKeySet();

    public void add(ObjectType objectType) {
        failedTypes.add(objectType);
    }

    public void check() {
        failedTypes.forEach(objectType -> {
            try {
                esEntityHelper.refresh(objectType);
                failedTypes.remove(objectType);
            } catch (Exception e) {
                StaticLog.warn("[{}] 重新同步失败 : {}", objectType.type, e.getMessage());
            }
        });
    }
}
