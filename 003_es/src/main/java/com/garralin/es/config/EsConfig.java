/*
 * Holds the search minimum-should-match value, read from the minimum-should-match property and set
 * to 75% when that property is absent.
 */
package com.garralin.es.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class EsConfig {
    /**
     * 搜索最低匹配度
     */
    @Value("${minimum-should-match:75%}")
    private String msm;

    public String getMsm() {
        return msm;
    }

    public void setMsm(String msm) {
        this.msm = msm;
    }
}
