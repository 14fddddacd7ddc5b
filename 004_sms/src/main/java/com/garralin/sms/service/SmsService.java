/*
 * Polls the SMS gateway over HTTP GET and stores what it returns. doForReports and retrieveReports
 * both pass report arrays to saveReports, which updates the matching sent message; doForReplies
 * saves each reply as a new row; checkBalance logs the balance against the warning threshold.
 * Every call appends its path to smsConfig.url and parses the response as JSON.
 */
package com.garralin.sms.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.StaticLog;

import com.garralin.sms.config.SmsConfig;
import com.garralin.sms.dao.SmsReplyRepository;
import com.garralin.sms.dao.SmsSentRepository;
import com.garralin.sms.entity.SmsReply;
import com.garralin.sms.entity.SmsSent;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 与短信网关交互: 状态报告, 上行回复, 余额
 */
@Service
public class SmsService {
    @Resource
    private SmsConfig smsConfig;
    @Resource
    private SmsSentRepository smsSentRepository;
    @Resource
    private SmsReplyRepository smsReplyRepository;

    /**
     * 拉取网关待取的状态报告, 更新对应的已发短信
     */
    public void doForReports() {
        saveReports(get("reports", Collections.emptyMap()));
    }

    /**
     * 拉取网关待取的上行回复并保存
     */
    public void doForReplies() {
        get("replies", Collections.emptyMap()).jsonIter().forEach(json -> {
            // Every reply returned becomes a new row; nothing here checks whether the same reply
            // was saved before.
            final SmsReply reply = new SmsReply();
            reply.setPhone(json.getStr("phone"));
            reply.setContent(json.getStr("content"));
            // time is in epoch milliseconds. A missing time makes getLong return null, and
            // unboxing it throws, which ends the loop after the earlier replies are already saved.
            reply.setTime(new Date(json.getLong("time")));
            smsReplyRepository.save(reply);
        });
    }

    /**
     * 发送超过 checkReports 分钟仍无状态报告的短信, 向网关查询状态
     */
    public void retrieveReports() {
        // The cutoff is now minus checkReports minutes: with 30, a message sent 31 minutes ago
        // without a status is queried, and one sent 29 minutes ago is not.
        final Date before = DateUtil.offsetMinute(new Date(), -smsConfig.checkReports);
        final List<String> msgIds = smsSentRepository.findByStatusIsNullAndSendTimeBefore(before).stream()
                .map(SmsSent::getMsgId).collect(Collectors.toList());
        if (!msgIds.isEmpty()) {
            // The ids go as one comma-joined msgIds parameter, e.g. "a,b"; when there are no ids,
            // no request is made.
            saveReports(get("status", Collections.singletonMap("msgIds", String.join(",", msgIds))));
        }
    }

    public void checkBalance() {
        // A response without a balance field makes getLong return null, and unboxing it throws.
        final long balance = JSONUtil.parseObj(HttpUtil.get(smsConfig.url + "/balance")).getLong("balance");
        // The check is strictly below, so a balance equal to balanceWarn is logged at info.
        if (balance < smsConfig.balanceWarn) {
            StaticLog.warn("短信余额不足 : {}, 低于 {}", balance, smsConfig.balanceWarn);
        } else {
            StaticLog.info("短信余额 : {}", balance);
        }
    }

    private void saveReports(JSONArray reports) {
        // Reports whose msgId matches no stored message are skipped. A matching message has its
        // status and reportTime overwritten, so a later report replaces an earlier one.
        reports.jsonIter().forEach(json -> smsSentRepository.findByMsgId(json.getStr("msgId")).ifPresent(sent -> {
            sent.setStatus(json.getStr("status"));
            sent.setReportTime(new Date(json.getLong("time")));
            smsSentRepository.save(sent);
        }));
    }

    private JSONArray get(String path, Map<String, Object> params) {
        // The params are sent as the query string; a body that is not a JSON array makes
        // parseArray throw.
        return JSONUtil.parseArray(HttpUtil.get(smsConfig.url + "/" + path, params));
    }
}
