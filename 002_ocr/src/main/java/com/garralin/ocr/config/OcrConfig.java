/*
 * Holds the tuning values for one local OCR engine: thread count, image padding, the box score and
 * box thresholds, the unclip ratio, the two angle switches and the maximum image side. The
 * constructor is private, so every instance comes from general() or travelCard(). OcrConfigManager
 * keeps one shared instance of each. The engine builder copies most of these values into an engine
 * once, while maxSideLen is read from the shared instance on every detection call.
 */
package com.garralin.ocr.config;

/**
 * OCR 配置类
 *
 */
public class OcrConfig {
    /**
     * 线程数
     */
    private int numThread;

    /**
     * 图像边界扩充像素
     */
    private int padding;

    /**
     * boxScoreThresh
     * 文本框平均得分
     */
    private float boxScoreThresh;

    /**
     * boxThresh
     * 用于过滤模型输出：原始图像
     */
    private float boxThresh;

    /**
     * unClipRatio
     * 用于扩大文本框
     */
    private float unClipRatio;

    /**
     * doAngle
     * 是否文本方向检测
     */
    private boolean doAngle;

    /**
     * mostAngle
     * 是否开启全部方向检测
     */
    private boolean mostAngle;

    /**
     * maxSideLen
     * 输入图像最大边长度
     */
    private int maxSideLen;

    public int getNumThread() {
        return numThread;
    }

    public void setNumThread(int numThread) {
        this.numThread = numThread;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public float getBoxScoreThresh() {
        return boxScoreThresh;
    }

    public void setBoxScoreThresh(float boxScoreThresh) {
        this.boxScoreThresh = boxScoreThresh;
    }

    public float getBoxThresh() {
        return boxThresh;
    }

    public void setBoxThresh(float boxThresh) {
        this.boxThresh = boxThresh;
    }

    public float getUnClipRatio() {
        return unClipRatio;
    }

    public void setUnClipRatio(float unClipRatio) {
        this.unClipRatio = unClipRatio;
    }

    public boolean isDoAngle() {
        return doAngle;
    }

    public void setDoAngle(boolean doAngle) {
        this.doAngle = doAngle;
    }

    public boolean isMostAngle() {
        return mostAngle;
    }

    public void setMostAngle(boolean mostAngle) {
        this.mostAngle = mostAngle;
    }

    public int getMaxSideLen() {
        return maxSideLen;
    }

    public void setMaxSideLen(int maxSideLen) {
        this.maxSideLen = maxSideLen;
    }

    /**
     * All eight values must be given in field order. Because the constructor is private, a new
     * setting has to be added as another preset method in this class.
     */
    private OcrConfig(int numThread, int padding, float boxScoreThresh, float boxThresh, float unClipRatio, boolean doAngle, boolean mostAngle, int maxSideLen) {
        this.numThread = numThread;
        this.padding = padding;
        this.boxScoreThresh = boxScoreThresh;
        this.boxThresh = boxThresh;
        this.unClipRatio = unClipRatio;
        this.doAngle = doAngle;
        this.mostAngle = mostAngle;
        this.maxSideLen = maxSideLen;
    }

    /************************************* 以下为两种预先定义的配置 *************************************/
    protected static OcrConfig general() {
        return new OcrConfig(10, 200, 0.5F, 0.3F, 2.0F, true, true, 1536);
    }

    /**
     * Compared with general(), this preset uses 3 threads instead of 10 and padding 120 instead of
     * 200. It has higher thresholds (0.7 and 0.45 against 0.5 and 0.3) and a ratio of 2.2. Both
     * angle switches are off, and the maximum side is 6400 against 1536.
     */
    protected static OcrConfig travelCard() {
        return new OcrConfig(3, 120, 0.7F, 0.45F, 2.2F, false, false, 6400);
    }
}
