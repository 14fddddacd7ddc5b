/*
 * Registers recurring jobs with Hutool's global CronUtil scheduler and then starts it. The jobs
 * are a nightly ES refresh, checks of temporary and continue data, and, unless SMS is disabled,
 * the SMS report, reply, report-retrieval and balance jobs. initSchedule must add every schedule
 * before it calls CronUtil.start.
 */
package com.garralin.main.schedule;

import cn.hutool.cron.CronUtil;
import cn.hutool.cron.task.Task;
import cn.hutool.log.StaticLog;

import com.garralin.base.config.BaseConfig;
import com.garralin.base.helper.TempDataHelper;
import com.garralin.es.helper.ContinueHelper;
import com.garralin.es.helper.EsEntityHelper;
import com.garralin.sms.config.SmsConfig;
import com.garralin.sms.service.SmsService;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class Scheduler {

    @Resource
    private BaseConfig baseConfig;
    @Resource
    private SmsService smsService;
    @Resource
    private SmsConfig smsConfig;
    @Resource
    private EsEntityHelper esEntityHelper;
    @Resource
    private ContinueHelper continueHelper;
    @Resource
    private TempDataHelper tempDataHelper;

    public void initSchedule() {
        // With second matching on, the first of the six fields means seconds. For example, "0 0/3
        // * * * ?" fires at second 0 of every third minute.
        CronUtil.setMatchSecond(true);
        scheduleSms();
        scheduleCheckTempData();
        scheduleRefresh();
        scheduleCheckContinueData();
        CronUtil.start();
    }

    private void scheduleRefresh() {
        // This fires daily at midnight.
        CronUtil.schedule("0 0 0 * * ?", (Task) () -> {
            esEntityHelper.refreshAll();
        });
        StaticLog.info("开启ES定时同步任务");
    }

    private void scheduleCheckTempData() {
        CronUtil.schedule("0 0/3 * * * ?", (Task) () -> {
            tempDataHelper.check();
        });
    }

    private void scheduleCheckContinueData() {
        CronUtil.schedule("0 0/30 * * * ?", (Task) () -> {
            continueHelper.check();
        });
    }

    private void scheduleSms() {
        // When SMS is disabled, none of the four SMS jobs are registered.
        if (baseConfig.disableSms) {
            return;
        }
        // A report value of 10 gives "0/10 * * * * ?", which runs every 10 seconds. The reply
        // value works the same way.
        CronUtil.schedule(String.format("0/%d * * * * ?", smsConfig.report), (Task) () -> {
            smsService.doForReports();
        });
        CronUtil.schedule(String.format("0/%d * * * * ?", smsConfig.reply), (Task) () -> {
            smsService.doForReplies();
        });
        // checkReports is a minute interval, so a value of 5 runs the job every five minutes at
        // second 0.
        CronUtil.schedule(String.format("0 0/%d * * * ?", smsConfig.checkReports), (Task) () -> {
            smsService.retrieveReports();
        });
        // This runs daily at noon.
        CronUtil.schedule("0 0 12 * * ?", (Task) () -> {
            smsService.checkBalance();
        });
        StaticLog.info("开启短信定时任务");
    }
}
