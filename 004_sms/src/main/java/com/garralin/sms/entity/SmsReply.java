/*
 * JPA entity for one received reply (phone, content and time); the database's identity column
 * fills the id on save.
 */
package com.garralin.sms.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * 收到的上行回复
 */
@Entity
public class SmsReply {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String phone;
    private String content;
    /**
     * Set from the gateway's millisecond timestamp in SmsService.doForReplies.
     */
    private Date time;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
