/*
 * Holds the gateway base URL, the polling intervals, the report-check age and the low-balance
 * threshold, read from sms.* properties with the defaults shown; sms.url has no default.
 */
package com.garralin.sms.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SmsConfig {
    /**
     * 拉取状态报告的间隔, 秒
     */
    @Value("${sms.report:10}")
    public int report;
    /**
     * 拉取上行回复的间隔, 秒
     */
    @Value("${sms.reply:10}")
    public int reply;
    /**
     * 发送后多久仍无状态报告时主动查询, 分钟
     */
    @Value("${sms.check-reports:30}")
    public int checkReports;
    /**
     * 短信网关地址
     */
    @Value("${sms.url}")
    public String url;
    /**
     * 余额低于该值时告警
     */
    @Value("${sms.balance-warn:100}")
    public long balanceWarn;
}
