/*
 * A log4j2 appender plugin that keeps the most recent 200 events in a bounded queue. getLogs reads
 * a snapshot of that queue newest first, keeps only events inside an inclusive time window and at
 * or above a minimum level, and stops at a limit. clear empties the buffer.
 */
package com.garralin.main.log;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.exceptions.ExceptionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

@Plugin(name = "MemoryAppender", category = "Core", elementType = "appender")
public class MemoryAppender extends AbstractAppender {

    /**
     * The queue is static, so every instance shares it and it survives the appender being
     * recreated on reconfiguration.
     */
    private static final LinkedBlockingQueue<LogEvent> buffer = new LinkedBlockingQueue<>(200);

    protected MemoryAppender(String name, Filter filter) {
        super(name, filter, null, true, Property.EMPTY_ARRAY);
    }

    @Override
    public void append(LogEvent logEvent) {
        // When the queue is full, the oldest event is dropped first so the new one fits.
        if (buffer.remainingCapacity() == 0) {
            buffer.remove();
        }
        buffer.add(logEvent);
    }

    @PluginFactory
    public static MemoryAppender memoryAppender(@PluginAttribute("name") String name, @PluginElement("Filter") Filter filter) {
        return new MemoryAppender(name, filter);
    }

    public List<Log> getLogs(Level queryLevel, long start, long end, int limit, boolean withTrace) {
        List<Log> results = new ArrayList<>();
        // Copying the queue gives a fixed snapshot while new events keep arriving. Reversing the
        // copy puts the newest events first.
        ArrayList<LogEvent> logEvents = new ArrayList<>(buffer);
        Collections.reverse(logEvents);
        int count = 0;
        for (LogEvent logEvent : logEvents) {
            long millis = logEvent.getTimeMillis();
            if (millis < start || millis > end) {
                continue;
            }
            Level logEventLevel = logEvent.getLevel();
            // A query at WARN keeps WARN, ERROR and FATAL events and skips INFO and DEBUG.
            if (!logEventLevel.isMoreSpecificThan(queryLevel)) {
                continue;
            }
            Log log = new Log();
            log.setLogger(logEvent.getLoggerName());
            log.setLevel(logEventLevel.name());
            log.setMessage(logEvent.getMessage().getFormattedMessage());
            if (withTrace && logEvent.getThrown() != null) {
                log.setTrace(ExceptionUtil.stacktraceToString(logEvent.getThrown()));
            }
            log.setTimestamp(DateUtil.format(new Date(millis), "yyyy-MM-dd HH:mm:ss"));
            results.add(log);
            // The count is checked only after an entry is added, so a limit of 0 or less still
            // returns at most one entry.
            if (++count >= limit) {
                break;
            }
        }
        return results;
    }

    public void clear() {
        buffer.clear();
    }


}
