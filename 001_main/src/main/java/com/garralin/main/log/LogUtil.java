/*
 * Gives static access to the in-memory log buffer. Each call looks up the appender named
 * MemoryAppender on the root logger of the current log4j2 configuration and passes the query or
 * clear request on to it.
 */
package com.garralin.main.log;

import cn.hutool.core.lang.Assert;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;

public class LogUtil {

    public static final String MEMORY_APPENDER = "MemoryAppender";

    public static List<Log> queryLogs(Level level, long start, long end, int limit, boolean withTrace) {
        return memoryAppender().getLogs(level, start, end, limit, withTrace);
    }


    public static void clear() {
        memoryAppender().clear();
    }

    private static MemoryAppender memoryAppender() {
        LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);
        Map<String, Appender> appenderMap = loggerContext.getConfiguration().getRootLogger().getAppenders();
        // An IllegalStateException is thrown here if that appender is not attached to the root
        // logger. The lookup is repeated on every call, so a reconfigured context is picked up.
        Assert.state(appenderMap.containsKey(MEMORY_APPENDER), "log4j2 未配置 " + MEMORY_APPENDER);
        return (MemoryAppender) appenderMap.get(MEMORY_APPENDER);
    }
}
