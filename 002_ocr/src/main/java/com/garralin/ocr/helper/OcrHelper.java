/*
 * Runs image recognition for the controller, either through the local native engine or through the
 * Baidu client. init loads the native library from the classpath and builds two local engines, one
 * per preset. Both engine fields are set only there, and only when OCR is not disabled.
 * forImgResult first checks that the file decodes as an image, then returns the text one line per
 * element and wraps any failure in a RuntimeException. forTravelCard uses the travel-card engine
 * and skips both the decode check and the wrapping.
 */
package com.garralin.ocr.helper;

import cn.hutool.core.img.ImgUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.log.StaticLog;
import cn.hutool.system.OsInfo;
import cn.hutool.system.SystemUtil;

import com.baidu.aip.ocr.AipOcr;
import com.benjaminwan.ocrlibrary.OcrEngine;
import com.benjaminwan.ocrlibrary.OcrResult;
import com.garralin.base.config.BaseConfig;
import com.garralin.ocr.config.OcrConfigManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OcrHelper {

    private OcrEngine ocrEngine;

    private OcrEngine travelCardOcrEngine;

    @Resource
    private OcrEngineManager ocrEngineManager;

    @Resource
    private AipOcr aipOcr;

    @Resource
    private BaseConfig baseConfig;

    @Value("${pdf-zoom:1}")
    private float pdfZoom;

    /**
     * 是否使用百度开放接口
     */
    @Value("${use-baidu-ocr:false}")
    public boolean useBaidu;

    public float getPdfZoom() {
        return pdfZoom;
    }

    public void setPdfZoom(float pdfZoom) {
        this.pdfZoom = pdfZoom;
    }

    public void init() {
        if (!baseConfig.disableOcr) {
            // The native library is loaded before the manager builds any OcrEngine, so this call
            // comes first.
            System.load(ocrLibPath());
            StaticLog.info("初始化默认ocr引擎");
            ocrEngine = ocrEngineManager.defaultOcrEngine();
            StaticLog.info("初始化行程卡ocr引擎");
            travelCardOcrEngine = ocrEngineManager.travelCardOcrEngine();
        }
    }

    /**
     * 获取 ocr 文件路径，暂存到临时文件
     *
     * @return 路径
     */
    private String ocrLibPath() {
        final OsInfo osInfo = SystemUtil.getOsInfo();
        final String arch = osInfo.getArch(), os;
        if (osInfo.isWindows()) {
            os = "Windows";
        } else if (osInfo.isLinux()) {
            os = "Linux";
        } else {
            throw new RuntimeException("不支持的系统类型 : " + osInfo.getName());
        }
        // For example, on Linux with os.arch amd64 this gives
        // native/Linux/amd64/libOcrLiteOnnx.so, because mapLibraryName adds the platform prefix
        // and suffix. On Windows the name ends in .dll.
        final String lib = String.format("native/%s/%s/%s", os, arch, System.mapLibraryName("OcrLiteOnnx"));
        final String fileName = FileUtil.getName(lib);
        // System.load needs a path on the file system, so the classpath resource is copied into a
        // temp file first.
        final File tempFile = FileUtil.createTempFile(fileName, true);
        try {
            try (InputStream in = ResourceUtil.getStream(lib)) {
                Files.copy(in, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return tempFile.getAbsolutePath();
        } catch (IOException e) {
            throw new RuntimeException("获取ocr库失败 : " + e.getMessage());
        } finally {
            // Runs on success and on failure; the file is kept while the JVM runs and is removed
            // when it exits.
            tempFile.deleteOnExit();
        }
    }

    /**
     * 图片 OCR 识别
     * 默认使用本地识别，不使用百度接口
     *
     * @param file 文件
     * @return 结果
     */
    public List<String> forImgResult(File file) {
        return forImgResult(file, false);
    }

    /**
     * 图片 OCR 识别
     *
     * @param file     图片文件
     * @param useBaidu 是否百度
     * @return 结果
     */
    public List<String> forImgResult(File file, boolean useBaidu) {
        // The decoded image is discarded. The read only makes unreadable files fail with a format
        // message before recognition starts.
        try {
            //测试图片读取
            ImgUtil.read(file);
        } catch (Exception e) {
            throw new RuntimeException("图片格式有误 : " + e.getMessage());
        }
        final String path = file.getAbsolutePath();
        try {
            if (useBaidu) {
                HashMap<String, String> options = new HashMap<>();
                options.put("detect_direction", "true");
                options.put("paragraph", "true");
                final JSONObject jsonObject = aipOcr.basicAccurateGeneral(path, options);
                final List<String> list = new ArrayList<>();
                // Each words value of the words_result array becomes one list element, in response
                // order.
                for (Object word : jsonObject.getJSONArray("words_result")) {
                    final JSONObject wordObject = (JSONObject) word;
                    list.add(wordObject.getString("words"));
                }
                return list;
            } else {
                final OcrResult ocrResult = ocrEngine.detect(path, OcrConfigManager.GENERAL.getMaxSideLen());
                // The engine returns all text as one string. Splitting on CRLF or LF turns
                // "A\r\nB\nC" into [A, B, C], and String.split drops trailing empty lines. The
                // returned list is fixed-size.
                return Arrays.asList(ocrResult.getStrRes().split("\r\n|\n"));
            }
        } catch (Exception e) {
            // Any failure in recognition, including a missing words_result in the response, is
            // reported to the caller.
            throw new RuntimeException("识别失败 : " + e.getMessage());
        }
    }

    public List<String> forTravelCard(File file) {
        final OcrResult ocrResult = travelCardOcrEngine.detect(file.getAbsolutePath(), OcrConfigManager.TRAVEL_CARD.getMaxSideLen());
        return Arrays.asList(ocrResult.getStrRes().split("\r\n|\n"));
    }
}
