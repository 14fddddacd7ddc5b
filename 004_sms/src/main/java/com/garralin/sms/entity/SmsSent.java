/*
 * JPA entity for one sent message, looked up by the gateway's msgId when a delivery report
 * arrives. status and reportTime stay null until a report comes in, and a null status together
 * with an old enough sendTime makes the message a candidate for a status query.
 */
package com.garralin.sms.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * 已发送的短信
 */
@Entity
public class SmsSent {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * 网关返回的短信id
     */
    private String msgId;
    private String phone;
    private String content;
    /**
     * Compared against the checkReports cutoff in findByStatusIsNullAndSendTimeBefore; under SQL
     * comparison a null sendTime never matches.
     */
    private Date sendTime;
    /**
     * 状态报告, 为空表示尚未收到
     */
    private String status;
    /**
     * Taken from the report's own time field, not from when the report was saved.
     */
    private Date reportTime;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime;
    }
}
