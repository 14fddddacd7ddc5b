/*
 * Runs the application's start-up steps once, after its dependencies are injected, calling each
 * component's initialiser in a fixed order.
 */
package com.garralin.main.component;

import cn.hutool.log.StaticLog;

import com.garralin.base.config.BaseConfig;
import com.garralin.es.config.DatasourceConfig;
import com.garralin.es.config.IndexDefaultConfig;
import com.garralin.es.helper.EsEntityHelper;
import com.garralin.main.schedule.Scheduler;
import com.garralin.ocr.helper.OcrHelper;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class InitHelper {
    @Resource
    private Scheduler scheduler;
    @Resource
    private OcrHelper ocrHelper;
    @Resource
    private DatasourceConfig datasourceConfig;
    @Resource
    private BaseConfig baseConfig;
    @Resource
    private IndexDefaultConfig indexDefaultConfig;
    @Resource
    private DynamicConfigHelper dynamicConfigHelper;
    @Resource
    private EsEntityHelper esEntityHelper;

    /**
     * The dynamic config registry is filled last, so the values it records are read after the
     * index, storage, datasource, entity, schedule and OCR initialisers have run.
     */
    @PostConstruct
    public void init(){
        StaticLog.info("开始执行初始化任务...");
        indexDefaultConfig.init();
        baseConfig.initStorePath();
        datasourceConfig.init();
        esEntityHelper.init();
        scheduler.initSchedule();
        ocrHelper.init();
        dynamicConfigHelper.init();
    }
}
