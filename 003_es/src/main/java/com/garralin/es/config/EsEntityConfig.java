/*
 * Bean for one data type's fetch settings: the SQL statements whose result rows become that type's
 * documents, and which datasource they run on.
 */
package com.garralin.es.config;

import java.util.List;

/**
 * 一种类型数据抓取的配置
 */
public class EsEntityConfig {
    private List<String> sqls;
    /**
     * EsEntityHelper.refresh passes this to useConnection to pick the connection; nothing here
     * checks its range.
     */
    private int datasourceIndex;

    public List<String> getSqls() {
        return sqls;
    }

    public void setSqls(List<String> sqls) {
        this.sqls = sqls;
    }

    public int getDatasourceIndex() {
        return datasourceIndex;
    }

    public void setDatasourceIndex(int datasourceIndex) {
        this.datasourceIndex = datasourceIndex;
    }
}
