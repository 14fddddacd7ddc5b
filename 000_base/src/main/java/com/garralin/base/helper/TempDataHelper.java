/*
 * Deletes uploads from the store directory once their last-modified time is older than a
 * configurable number of minutes, ten by default.
 */
package com.garralin.base.helper;

import cn.hutool.core.io.FileUtil;
import cn.hutool.log.StaticLog;

import com.garralin.base.config.BaseConfig;

import java.io.File;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TempDataHelper {
    @Resource
    private BaseConfig baseConfig;

    /**
     * 上传文件保留时长, 分钟
     */
    @Value("${temp-data-expire:10}")
    private long expireMinutes;

    /**
     * 删除存放目录中超过保留时长的文件
     */
    public void check() {
        // With the default of 10 minutes, the cutoff is now minus 600000 ms. A file last modified
        // 11 minutes ago is deleted, and one touched just now is kept.
        final long deadline = System.currentTimeMillis() - expireMinutes * 60_000;
        // loopFiles walks subdirectories and yields only files to the filter, so directories
        // themselves are not deleted here.
        FileUtil.loopFiles(new File(baseConfig.storePath), file -> file.lastModified() < deadline).forEach(file -> {
            FileUtil.del(file);
            StaticLog.info("删除过期文件 : {}", file.getName());
        });
    }
}
