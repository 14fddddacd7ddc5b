/*
 * Runs the application with OCR and SMS disabled, then checks that both modules answer 403, that
 * the OCR engine is never built and that no SMS tasks are scheduled. It then drives the SMS
 * service by hand against the configured gateway. gateway posts a setup call to the gateway URL,
 * sent stores an outgoing message dated some minutes back, and statusOf reads that message's
 * stored status. The tests cover pulling reports and replies, retrieving reports only for older
 * messages without a status, and the low-balance warning.
 */
package com.garralin.main;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.cron.CronUtil;
import cn.hutool.http.HttpUtil;

import com.garralin.main.log.LogUtil;
import com.garralin.ocr.helper.OcrHelper;
import com.garralin.sms.config.SmsConfig;
import com.garralin.sms.dao.SmsSentRepository;
import com.garralin.sms.entity.SmsSent;
import com.garralin.sms.service.SmsService;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

/**
 * With OCR and SMS switched off; the SMS service is then called here, with no schedule racing it.
 */
@SpringBootTest(properties = {"disable-ocr=true", "disable-sms=true"})
@AutoConfigureMockMvc
class SmsAndSwitchesTest {
    @Resource
    private MockMvc mvc;
    @Resource
    private OcrHelper ocrHelper;
    @Resource
    private SmsService smsService;
    @Resource
    private SmsConfig smsConfig;
    @Resource
    private SmsSentRepository smsSentRepository;
    @Resource
    private JdbcTemplate jdbcTemplate;

    private void gateway(String call) {
        // The response is closed at once, because only the call's effect on the gateway matters.
        HttpUtil.createPost(smsConfig.url + call).execute().close();
    }

    private String sent(int minutesAgo) {
        final SmsSent sent = new SmsSent();
        sent.setMsgId(UUID.randomUUID().toString());
        sent.setPhone("13800000000");
        sent.setContent("test");
        // Multiplying by 60_000L makes the product a long, so large minute counts cannot overflow
        // int.
        sent.setSendTime(new Date(System.currentTimeMillis() - minutesAgo * 60_000L));
        // The random msgId is returned so reports can be matched to this one message.
        return smsSentRepository.save(sent).getMsgId();
    }

    private String statusOf(String msgId) {
        // orElseThrow fails the test if the message was never saved.
        return smsSentRepository.findByMsgId(msgId).orElseThrow().getStatus();
    }

    @Test
    void switchedOffModulesAreForbiddenAndNotStarted() throws Exception {
        // Every path under both modules is refused, including a made-up SMS path.
        mvc.perform(get("/ocr")).andExpect(status().isForbidden());
        mvc.perform(get("/ocr/custom")).andExpect(status().isForbidden());
        mvc.perform(get("/sms/any")).andExpect(status().isForbidden());
        // The OCR engine field stays null, so disabling the module also skips its start-up, not
        // just its routes.
        assertThat(ReflectionTestUtils.getField(ocrHelper, "ocrEngine")).isNull();
        // ES refresh, retry and clean-up stay; no SMS task
        assertThat(CronUtil.getScheduler().size()).isEqualTo(3);
    }

    @Test
    void reportsAndRepliesArePulled() {
        final String first = sent(0), second = sent(0), third = sent(0);
        // Reports are queued at the gateway for two of the three messages. doForReports then
        // applies them, and the third message keeps a null status.
        gateway("/report?msgId=" + first + "&status=DELIVRD");
        gateway("/report?msgId=" + second + "&status=UNDELIV");
        smsService.doForReports();
        assertThat(statusOf(first)).isEqualTo("DELIVRD");
        assertThat(statusOf(second)).isEqualTo("UNDELIV");
        assertThat(statusOf(third)).isNull();

        // A phone number that differs on each run keeps replies from earlier runs out of the
        // count.
        final String phone = "139" + System.nanoTime() % 100_000_000;
        gateway("/reply?phone=" + phone + "&content=TD");
        // Replies are pulled twice, yet the count below must still be 1, so a second pull does not
        // store the same reply again.
        smsService.doForReplies();
        smsService.doForReplies();
        assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM sms_reply WHERE phone = ? AND content = 'TD'",
                Integer.class, phone)).isEqualTo(1);
    }

    @Test
    void onlyOldMessagesWithoutStatusAreRetrieved() {
        // old is dated one minute past the checkReports window, while recent is new. Both get a
        // report, but retrieveReports fills in only the old one.
        final String old = sent(smsConfig.checkReports + 1), recent = sent(0);
        gateway("/report?msgId=" + old + "&status=DELIVRD");
        gateway("/report?msgId=" + recent + "&status=DELIVRD");
        smsService.retrieveReports();
        assertThat(statusOf(old)).isEqualTo("DELIVRD");
        assertThat(statusOf(recent)).isNull();
    }

    @Test
    void lowBalanceIsWarned() {
        // The log is cleared first so that only the two balance messages are counted.
        LogUtil.clear();
        // One below the threshold triggers the warning, while a balance exactly at the threshold
        // is only logged at INFO.
        gateway("/balance?balance=" + (smsConfig.balanceWarn - 1));
        smsService.checkBalance();
        gateway("/balance?balance=" + smsConfig.balanceWarn);
        smsService.checkBalance();
        // The INFO query returns both INFO and WARN entries, newest first, so the second check's
        // INFO line comes before the earlier warning.
        final List<String> messages = LogUtil.queryLogs(Level.INFO, 0, Long.MAX_VALUE, 10, false).stream()
                .map(log -> log.getLevel() + " " + log.getMessage()).collect(Collectors.toList());
        assertThat(messages).containsExactly("INFO 短信余额 : " + smsConfig.balanceWarn,
                "WARN 短信余额不足 : " + (smsConfig.balanceWarn - 1) + ", 低于 " + smsConfig.balanceWarn);
    }
}
