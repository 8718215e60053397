/*
 * Stand-in for the cloud OCR SDK (not served by any registry; its cloud can't be had here).
 * Recognition runs Debian's tesseract on the photo and answers
 * {words_result_num, words_result: [{words, location: {left, top, width, height}}]}, one entry per
 * line, plus the request's own parameters, on the main thread. No licence file ships, so
 * initAccessToken always answers with an error.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class OCR {
    private static OCR instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        OCRError error = new OCRError(110, "no licence file: access token not granted", null);
        mainHandler.post(() -> listener.onError(error));
    }

    public void release() {
    }

    public void recognizeAccurate(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    public void recognizeGeneralEnhanced(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    public void recognizeWebimage(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    public void recognizeBankCard(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    public void recognizeDrivingLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    public void recognizeLicensePlate(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    public void recognizePassport(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    public void recognizeReceipt(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    public void recognizeVatInvoice(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    public void recognizeHandwriting(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    public void recognizeBusinessCard(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    public void recognizeIDCard(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener);
    }

    private void recognize(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        new Thread(() -> {
            try {
                String json = tesseract(params);
                mainHandler.post(() -> listener.onResult(new OcrResponseResult(json)));
            } catch (Exception e) {
                OCRError error = new OCRError(216100, "recognition failed: " + e.getMessage(), e);
                mainHandler.post(() -> listener.onError(error));
            }
        }, "ocr").start();
    }

    /** Runs tesseract's TSV output and joins its words line by line, each with its box. */
    private static String tesseract(OcrRequestParams params) throws Exception {
        if (params.getImageFile() == null || !params.getImageFile().isFile()) {
            throw new IllegalArgumentException("no image file");
        }
        Process process = new ProcessBuilder("tesseract", params.getImageFile().getAbsolutePath(),
                "stdout", "-l", "chi_sim+eng", "tsv").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Map<String, int[]> boxes = new LinkedHashMap<>();
        Map<String, StringBuilder> texts = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String row;
            while ((row = reader.readLine()) != null) {
                // level page block par line word left top width height conf text
                String[] cells = row.split("\t", -1);
                if (cells.length < 12 || !"5".equals(cells[0]) || cells[11].trim().isEmpty()) {
                    continue;
                }
                String line = cells[2] + "." + cells[3] + "." + cells[4];
                int left = Integer.parseInt(cells[6]);
                int top = Integer.parseInt(cells[7]);
                int right = left + Integer.parseInt(cells[8]);
                int bottom = top + Integer.parseInt(cells[9]);
                int[] box = boxes.get(line);
                if (box == null) {
                    boxes.put(line, new int[]{left, top, right, bottom});
                    texts.put(line, new StringBuilder(cells[11].trim()));
                } else {
                    box[0] = Math.min(box[0], left);
                    box[1] = Math.min(box[1], top);
                    box[2] = Math.max(box[2], right);
                    box[3] = Math.max(box[3], bottom);
                    texts.get(line).append(' ').append(cells[11].trim());
                }
            }
        }
        if (process.waitFor() != 0) {
            throw new IllegalStateException("tesseract exited with " + process.exitValue());
        }
        JsonArray words = new JsonArray();
        for (Map.Entry<String, int[]> entry : boxes.entrySet()) {
            int[] box = entry.getValue();
            JsonObject location = new JsonObject();
            location.addProperty("left", box[0]);
            location.addProperty("top", box[1]);
            location.addProperty("width", box[2] - box[0]);
            location.addProperty("height", box[3] - box[1]);
            JsonObject item = new JsonObject();
            item.addProperty("words", texts.get(entry.getKey()).toString());
            item.add("location", location);
            words.add(item);
        }
        JsonObject result = new JsonObject();
        params.getParams().forEach(result::addProperty);
        result.addProperty("words_result_num", words.size());
        result.add("words_result", words);
        return result.toString();
    }
}
