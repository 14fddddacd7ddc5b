/*
 * Holds the module switches, each false when its property is unset, and the upload directory,
 * which defaults to the relative path store. FileHelper and TempDataHelper both read storePath,
 * and initStorePath creates that directory.
 */
package com.garralin.base.config;

import cn.hutool.core.io.FileUtil;
import cn.hutool.log.StaticLog;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 基础配置: 模块开关与上传文件存放目录
 */
@Component
public class BaseConfig {
    @Value("${disable-ocr:false}")
    public boolean disableOcr;
    @Value("${disable-sms:false}")
    public boolean disableSms;
    @Value("${disable-ess:false}")
    public boolean disableEss;
    @Value("${disable-web:false}")
    public boolean disableWeb;

    /**
     * 上传文件存放目录
     */
    @Value("${store-path:store}")
    public String storePath;

    public void initStorePath() {
        // FileUtil.mkdir creates any missing parent directories and returns the directory, so a
        // second call on an existing directory only logs the path again.
        StaticLog.info("文件存放目录 : {}", FileUtil.mkdir(new File(storePath)).getAbsolutePath());
    }
}
