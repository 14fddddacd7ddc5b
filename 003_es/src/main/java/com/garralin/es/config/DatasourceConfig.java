/*
 * Holds the list of source database connections bound from datasource properties, each written as
 * one string of type, user, password, host, port and database. useConnection parses the entry at
 * an index with a regex and maps its type to a JDBC URL. It then opens a connection, hands it to
 * the consumer and closes it afterwards. init calls it once per entry with an empty consumer to
 * check that each entry connects. The setter can replace the list, and each call reads whatever
 * list is current.
 */
package com.garralin.es.config;

import cn.hutool.core.lang.Assert;
import cn.hutool.log.StaticLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 数据抓取的数据源
 */
@Component
@ConfigurationProperties(prefix = "datasource")
public class DatasourceConfig {
    // type-user:pwd@ip:port/db, the password may hold '@'
    private static final Pattern CONNECT_PARAM = Pattern.compile("(\\w+)-([^:]+):(.*)@([^@]+)");

    /**
     * Empty by default, so init returns true and every index is rejected until entries are
     * supplied.
     */
    private List<String> connectParams = new ArrayList<>();

    public List<String> getConnectParams() {
        return connectParams;
    }

    public void setConnectParams(List<String> connectParams) {
        this.connectParams = connectParams;
    }

    /**
     * 逐个验证数据源能否连接
     *
     * @return 全部可连接时为 true
     */
    public boolean init() {
        // Stops at the first entry that fails and logs its index, so later entries are not tried.
        for (int i = 0; i < connectParams.size(); i++) {
            try {
                useConnection(i, conn -> {
                });
            } catch (Exception e) {
                StaticLog.error("数据源[{}] 连接失败 : {}", i, e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * 打开对应索引的数据源连接, 交给 consumer 使用后关闭
     */
    public void useConnection(int index, Consumer<Connection> consumer) {
        // The range is checked before parsing, so index 3 with fewer than four entries fails with
        // the index in the message, as EsSyncTest expects.
        Assert.state(index >= 0 && index < connectParams.size(), "数据源索引 {} 不存在", index);
        // The greedy password group backtracks to the last @, and the address group can hold no @.
        // So x-u:p@ss@h:5432/db gives type x, user u, password p@ss and address h:5432/db.
        final Matcher m = CONNECT_PARAM.matcher(connectParams.get(index));
        Assert.state(m.matches(), "数据源[{}] 格式有误, 应为 type-user:pwd@ip:port/db", index);
        final String url;
        // Group 4 (host:port/db) is appended to a prefix chosen by type. Any other type is
        // rejected before a connection is attempted.
        switch (m.group(1)) {
            case "postgres":
                url = "jdbc:postgresql://" + m.group(4);
                break;
            case "kingbase":
                url = "jdbc:kingbase8://" + m.group(4);
                break;
            case "oracle":
                url = "jdbc:oracle:thin:@" + m.group(4);
                break;
            default:
                throw new IllegalStateException("不支持的数据源类型 : " + m.group(1));
        }
        // try-with-resources closes the connection even when the consumer throws. An SQLException
        // from opening or closing is rethrown unchecked, with the original kept as its cause.
        try (Connection conn = DriverManager.getConnection(url, m.group(2), m.group(3))) {
            consumer.accept(conn);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
