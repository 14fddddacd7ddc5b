/*
 * Builds the OCR clients: a Spring bean for the Baidu AipOcr service, and local OcrEngine
 * instances configured from the GENERAL or TRAVEL_CARD preset. The local builders are plain
 * methods, not beans, so each call loads models into a new engine; OcrHelper.init calls each one
 * once. When BaseConfig disables OCR, they return an engine with no models loaded.
 */
package com.garralin.ocr.helper;

import com.baidu.aip.ocr.AipOcr;
import com.benjaminwan.ocrlibrary.OcrEngine;
import com.garralin.base.config.BaseConfig;
import com.garralin.ocr.config.OcrConfig;
import com.garralin.ocr.config.OcrConfigManager;

import javax.annotation.Resource;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OcrEngineManager {
    /**
     * The directory handed to initModels; it is onnx_models when the models-dir property is
     * absent. It must hold the three ONNX models and the keys file named in getOcrEngine.
     */
    @Value("${models-dir:onnx_models}")
    public String modelsDir;

    @Resource
    private BaseConfig baseConfig;

    /**
     * 创建AIP实例，用于百度接口
     *
     * @return AipOcr实例
     */
    @Bean
    public AipOcr aipOcr() {
        final String APP_ID = "YOUR_APP_ID", API_KEY = "YOUR_API_KEY", SECRET_KEY = "YOUR_SECRET_KEY";
        return new AipOcr(APP_ID, API_KEY, SECRET_KEY);
    }


    /**
     * 创建OcrEngine引擎实例，用于本地识别，默认配置
     *
     * @return OcrEngine引擎
     */
    public OcrEngine defaultOcrEngine() {
        if (baseConfig.disableOcr) {
            return new OcrEngine();
        }
        return getOcrEngine(OcrConfigManager.GENERAL);
    }

    /**
     * 创建OcrEngine引擎实例，用于本地识别，行程卡配置
     *
     * @return OcrEngine引擎
     */
    public OcrEngine travelCardOcrEngine() {
        if (baseConfig.disableOcr) {
            return new OcrEngine();
        }
        return getOcrEngine(OcrConfigManager.TRAVEL_CARD);
    }

    @NotNull
    private OcrEngine getOcrEngine(OcrConfig ocrConfig) {
        final OcrEngine ocrEngine = new OcrEngine();
        //模型名称
        String detName = "dbnet.onnx", clsName = "angle_net.onnx", recName = "crnn_lite_lstm.onnx", keysName = "keys.txt";

        ocrEngine.setNumThread(ocrConfig.getNumThread());
        ocrEngine.initLogger(false, false, false);
        // Thread count and logger are set before loading. A false return throws, so no engine
        // without models is returned.
        final boolean initModelsRet = ocrEngine.initModels(modelsDir, detName, clsName, recName, keysName);
        if (!initModelsRet) {
            throw new RuntimeException("Error in models initialization, please check the models/keys path!");
        }
        // Detection values are copied now, so later changes to the shared preset do not reach this
        // engine. maxSideLen is not set here; it is passed on each detect call.
        ocrEngine.setPadding(ocrConfig.getPadding());
        ocrEngine.setBoxScoreThresh(ocrConfig.getBoxScoreThresh());
        ocrEngine.setBoxThresh(ocrConfig.getBoxThresh());
        ocrEngine.setUnClipRatio(ocrConfig.getUnClipRatio());
        ocrEngine.setDoAngle(ocrConfig.isDoAngle());
        ocrEngine.setMostAngle(ocrConfig.isMostAngle());
        return ocrEngine;
    }
}
