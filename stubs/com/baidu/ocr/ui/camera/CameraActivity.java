/*
 * Stand-in for the OCR SDK's camera screen (a device; not served by any registry). It "takes" the
 * photo named by the system property appocr.camera.image: copies it to the outputFilePath extra
 * and returns RESULT_OK, or RESULT_CANCELED when no photo is set or the copy fails.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CameraActivity extends Activity {
    public static final String PHOTO_PROPERTY = "appocr.camera.image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String photo = System.getProperty(PHOTO_PROPERTY);
        String output = getIntent().getStringExtra("outputFilePath");
        int result = RESULT_CANCELED;
        if (photo != null && output != null) {
            try {
                Files.copy(new File(photo).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
                result = RESULT_OK;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setResult(result);
        finish();
    }
}
