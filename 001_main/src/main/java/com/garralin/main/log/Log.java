/*
 * Plain record of one captured log event for the in-memory log, with every field held as a string,
 * including the timestamp. MainTest shows that trace holds the stack text and is null in query
 * results unless traces are requested.
 */
package com.garralin.main.log;

/**
 * 内存日志的一条记录
 */
public class Log {
    private String logger;
    private String level;
    private String message;
    private String trace;
    private String timestamp;

    public String getLogger() {
        return logger;
    }

    public void setLogger(String logger) {
        this.logger = logger;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
