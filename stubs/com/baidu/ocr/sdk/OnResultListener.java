/*
 * Stand-in for the cloud OCR SDK's result callback (not served by any registry): the answer of one
 * call, delivered on the main thread.
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
