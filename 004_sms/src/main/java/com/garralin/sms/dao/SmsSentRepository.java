/*
 * JPA repository for sent messages, with derived queries by gateway msgId and for messages without
 * a report that were sent before a given time.
 */
package com.garralin.sms.dao;

import com.garralin.sms.entity.SmsSent;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SmsSentRepository extends JpaRepository<SmsSent, Long> {
    Optional<SmsSent> findByMsgId(String msgId);

    /**
     * Matches rows whose status is null and whose sendTime is strictly earlier than the argument.
     */
    List<SmsSent> findByStatusIsNullAndSendTimeBefore(Date sendTime);
}
