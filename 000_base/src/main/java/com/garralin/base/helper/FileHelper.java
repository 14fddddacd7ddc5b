/*
 * Saves an uploaded multipart file into the configured store directory under a fresh random name
 * that keeps the original suffix, and returns the saved File.
 */
package com.garralin.base.helper;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.base.config.BaseConfig;

import java.io.File;
import java.io.IOException;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class FileHelper {
    @Resource
    private BaseConfig baseConfig;

    /**
     * 上传文件存入存放目录, 文件名每次唯一, 保留原后缀
     */
    public File toFile(MultipartFile multipartFile) {
        final String suffix = FileUtil.getSuffix(multipartFile.getOriginalFilename());
        // When the original name is null or has no suffix, the suffix is empty or null, so the
        // stored name has no dot. For photo.PNG the name is the 32-character id plus .PNG, with
        // the case kept.
        final String name = IdUtil.fastSimpleUUID() + (StrUtil.isEmpty(suffix) ? "" : "." + suffix);
        final File file = new File(baseConfig.storePath, name);
        try {
            // The store directory must already exist, as it does after BaseConfig.initStorePath.
            // If it does not, the transfer fails and surfaces as a RuntimeException carrying only
            // the I/O message.
            multipartFile.transferTo(file.toPath());
        } catch (IOException e) {
            throw new RuntimeException("保存文件失败 : " + e.getMessage());
        }
        return file;
    }
}
