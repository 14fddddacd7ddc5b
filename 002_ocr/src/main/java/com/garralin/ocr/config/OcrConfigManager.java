package com.garralin.ocr.config;

/**
 * OCR Config管理器
 *
 */
public class OcrConfigManager {
    /**
     * 普通配置
     */
    public static final OcrConfig GENERAL = OcrConfig.general();

    /**
     * 行程卡配置
     */
    public static final OcrConfig TRAVEL_CARD = OcrConfig.travelCard();
}
