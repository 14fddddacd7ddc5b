/*
 * Stores received replies through the standard JPA repository methods, keyed by the Long id.
 */
package com.garralin.sms.dao;

import com.garralin.sms.entity.SmsReply;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SmsReplyRepository extends JpaRepository<SmsReply, Long> {
}
