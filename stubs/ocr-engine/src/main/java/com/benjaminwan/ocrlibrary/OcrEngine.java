package com.benjaminwan.ocrlibrary;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

/**
 * Stand-in for the native OcrLiteOnnx engine, which no registry serves. Recognition is handed on
 * to the tesseract command (Debian's tesseract-ocr with the chi_sim data); the tuning setters of
 * the native detector have no counterpart there and are accepted as they are.
 */
public class OcrEngine {
    private static final String LANG = "chi_sim";

    private String modelsDir;

    /**
     * Empty in this stub, unlike the native engine, which sets its thread count.
     */
    public void setNumThread(int numThread) {
    }

    public void initLogger(boolean isConsole, boolean isPartImg, boolean isResultImg) {
    }

    /**
     * @return false when modelsDir holds no chi_sim data for tesseract
     */
    public boolean initModels(String modelsDir, String detName, String clsName, String recName, String keysName) {
        this.modelsDir = modelsDir;
        return new File(modelsDir, LANG + ".traineddata").isFile();
    }

    public void setPadding(int padding) {
    }

    public void setBoxScoreThresh(float boxScoreThresh) {
    }

    public void setBoxThresh(float boxThresh) {
    }

    public void setUnClipRatio(float unClipRatio) {
    }

    public void setDoAngle(boolean doAngle) {
    }

    public void setMostAngle(boolean mostAngle) {
    }

    /**
     * Recognises the image at path: one text line per line, blank lines dropped.
     */
    public OcrResult detect(String path, int maxSideLen) {
        try {
            // maxSideLen is ignored here; the native engine scales the image to it before
            // detection.
            final Process process = new ProcessBuilder("tesseract", path, "stdout", "-l", LANG,
                    "--tessdata-dir", modelsDir, "-c", "preserve_interword_spaces=1")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            final String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IllegalStateException("tesseract failed on " + path);
            }
            return new OcrResult(text.lines().map(String::strip).filter(line -> !line.isEmpty())
                    .collect(Collectors.joining("\n")));
        } catch (IOException e) {
            throw new IllegalStateException("tesseract could not run: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("tesseract interrupted", e);
        }
    }
}
