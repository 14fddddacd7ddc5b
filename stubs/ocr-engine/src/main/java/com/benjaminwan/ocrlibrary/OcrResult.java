package com.benjaminwan.ocrlibrary;

/**
 * Stand-in for the OcrLiteOnnx engine's result: see OcrEngine.
 */
public class OcrResult {
    private final String strRes;

    public OcrResult(String strRes) {
        this.strRes = strRes;
    }

    /**
     * The recognised text, one text line per line.
     */
    public String getStrRes() {
        return strRes;
    }
}
