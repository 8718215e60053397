/*
 * Robolectric tests of MainActivity2, the scanning screen, with preferences under "appocr_sp".
 * scan taps the camera button, feeds a photo back through Support.takePhoto and waits for the
 * loading dialog to close, so the real recognition callback fills the text. Other tests call
 * onResult directly with JSON to pin down the paragraph rules, splicing and empty or failed
 * results. Further tests check copying, saving a txt named after the photo, saving on pause, the
 * proofreader view and the sliding panel.
 */
package com.rallaria.appocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.rallaria.appocr.ui.MainActivity2;
import com.rallaria.appocr.widget.CustomLoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    private ActivityController<MainActivity2> controller;
    private MainActivity2 activity;

    @Before
    public void start() throws Exception {
        Support.resetDatabase();
        // Set before the screen is built, because the activity reads it during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("appocr_sp", Context.MODE_PRIVATE)
                .edit().putBoolean("show", true).commit();
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        activity = controller.get();
    }

    private EditText content() {
        return activity.findViewById(R.id.content);
    }

    /**
     * Works only for the camera button path: the loading dialog has to be the latest dialog once
     * the photo comes back, and the wait ends only when that dialog has closed.
     */
    private void scan(File photo) throws Exception {
        activity.findViewById(R.id.imageView2).performClick();
        Intent camera = Support.takePhoto(activity, photo);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof CustomLoadingDialog && loading.isShowing());
        Support.waitFor(() -> !loading.isShowing());
    }

    @Test
    public void scanRecognisesThePhotoIntoParagraphsAndKeepsAHistoryRecord() throws Exception {
        content().setText("Earlier.");
        File photo = Support.page("page", new String[]{"The quick brown fox", "jumps over the dog", "Another paragraph"},
                new int[]{40, 40, 160});
        scan(photo);

        // Splicing is on by default, so the text is appended to "Earlier." with no separator. The
        // first two lines share left 40 and join; the third starts at 160, which is 120 px further
        // right, so it opens a paragraph: a newline plus two full-width spaces.
        assertEquals("Earlier.The quick brown foxjumps over the dog\n　　Another paragraph", content().getText().toString());
        assertTrue(content().isEnabled());
        Support.waitFor(() -> !Support.history().isEmpty());
        List<String[]> rows = Support.history();
        assertEquals(content().getText().toString(), rows.get(0)[1]);
        // The saved photo name is digits followed by .jpg, and the file sits in filesDir.
        assertTrue(rows.get(0)[2].matches("\\d+\\.jpg"));
        assertTrue(new File(activity.getFilesDir(), rows.get(0)[2]).isFile());
    }

    /**
     * Lefts 20, 35 and 36. Measured from 20, the second line is 15 px right and joins; the third
     * is 16 px right and opens a paragraph.
     */
    private static final String LINES = "{\"words_result_num\":3,\"words_result\":["
            + "{\"words\":\"one\",\"location\":{\"left\":20,\"top\":0,\"width\":9,\"height\":9}},"
            + "{\"words\":\"two\",\"location\":{\"left\":35,\"top\":20,\"width\":9,\"height\":9}},"
            + "{\"words\":\"three\",\"location\":{\"left\":36,\"top\":40,\"width\":9,\"height\":9}}]}";

    @Test
    public void paragraphAndSplicingRules() {
        // Lefts 20, 35, 36: only a line more than 15 px right of the leftmost one opens a paragraph.
        activity.onResult(LINES, 0);
        assertEquals("onetwo\n　　three", content().getText().toString());
        // Within 15 px of each other all lines join.
        activity.onResult(LINES.replace("\"left\":36", "\"left\":30"), 0);
        // With the third left at 30 it is 10 px right, so all three lines join, and splicing
        // appends them to the earlier text.
        assertEquals("onetwo\n　　threeonetwothree", content().getText().toString());
        // Paragraph mode off joins plainly; splicing off replaces the text.
        RuntimeEnvironment.getApplication().getSharedPreferences("appocr_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("paragraphMode", false).putBoolean("splicingResult", false).commit();
        activity.onResult(LINES, 0);
        assertEquals("onetwothree", content().getText().toString());
        // A line without a location stands on its own line and leaves the others measured.
        RuntimeEnvironment.getApplication().getSharedPreferences("appocr_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("paragraphMode", true).commit();
        activity.onResult(LINES.replace("{\"words\":\"one\",", "{\"words\":\"bare\"},{\"words\":\"one\","), 0);
        // "bare" ends with a newline. The other three lines are still measured from the leftmost
        // located line, at 20.
        assertEquals("bare\nonetwo\n　　three", content().getText().toString());
    }

    @Test
    public void failedAndEmptyRecognitionsOnlySetTheHint() throws Exception {
        content().setText("kept");
        File broken = new File(activity.getCacheDir(), "broken.png");
        // Three bytes are not an image, so recognition takes the error path and sets the first
        // hint.
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        scan(broken);
        assertEquals("识别出错了，重新扫描一下吧", content().getHint().toString());
        activity.onResult("{\"words_result_num\":0,\"words_result\":[]}", 0);
        assertEquals("这次没有扫出来结果，重新扫描一下吧", content().getHint().toString());
        content().setHint("");
        // An empty string is handled like an empty result: it sets the same hint and keeps the
        // text.
        activity.onResult("", 0);
        assertEquals("这次没有扫出来结果，重新扫描一下吧", content().getHint().toString());
        assertEquals("kept", content().getText().toString());
        // No history record is written for any failed or empty recognition.
        assertTrue(Support.history().isEmpty());
    }

    @Test
    public void copyPutsTheTrimmedTextOnTheClipboard() {
        activity.findViewById(R.id.imageView1).performClick();
        assertEquals("没有内容可复制", Support.snackbar(activity));
        content().setText("  copied text \n");
        activity.findViewById(R.id.imageView1).performClick();
        assertEquals("复制成功", Support.snackbar(activity));
        // The clipboard receives the trimmed text, without the leading spaces or the trailing
        // newline.
        assertEquals("copied text", Support.clipboard());
    }

    @Test
    public void saveWritesTheTxtNamedAfterThePhotoAndPauseKeepsEdits() throws Exception {
        File documents = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Before any photo there is no name to save under, so nothing is written to Documents.
        assertFalse(documents.exists() && documents.list().length > 0);

        activity.findViewById(R.id.imageView2).performClick();
        // Tapping the camera button fixes the photo name, even though onResult is then called
        // directly without any photo coming back.
        String photo = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("outputFilePath")).getName();
        activity.onResult(LINES, 0);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The txt shares the photo's millisecond name, with .jpg swapped for .txt.
        File txt = new File(documents, photo.replace(".jpg", ".txt"));
        assertEquals("onetwo\n　　three", new String(java.nio.file.Files.readAllBytes(txt.toPath()), "UTF-8"));
        assertEquals("保存成功", Support.snackbar(activity));

        Support.waitFor(() -> Support.history().size() == 1);
        RuntimeEnvironment.getApplication().getSharedPreferences("appocr_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("autoSave", true).commit();
        content().setText("edited");
        // With autoSave on, pausing writes the edited text both to the history row and over the
        // same txt.
        controller.pause();
        Support.waitFor(() -> "edited".equals(Support.history().get(0)[1]));
        assertEquals("edited", new String(java.nio.file.Files.readAllBytes(txt.toPath()), "UTF-8"));

        // A recreated screen keeps the text but not the photo's name: saving, by hand or on pause, writes nothing.
        controller.resume().recreate();
        activity = controller.get();
        assertEquals("edited", content().getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        controller.pause();
        // Only the txt written earlier is in Documents.
        assertEquals(1, documents.list().length);
    }

    @Test
    public void proofreaderShowsThePhotoAndFullscreenTheText() {
        activity.findViewById(R.id.proofreader).performClick();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.photoView).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.proofreader).getVisibility());
        activity.findViewById(R.id.fullscreen).performClick();
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.photoView).getVisibility());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.proofreader).getVisibility());
    }

    @Test
    public void fabOpensThePanelAndAFingerLiftClosesIt() {
        androidx.constraintlayout.motion.widget.MotionLayout panel = activity.findViewById(R.id.motionLayout);
        activity.findViewById(R.id.fab).performClick();
        Support.frames(activity);
        // The first fab tap runs the transition to its end, progress 1.
        assertEquals(1f, panel.getProgress(), 0f);
        // A finger-up anywhere on the screen returns the panel to 0.
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        Support.frames(activity);
        assertEquals(0f, panel.getProgress(), 0f);
        activity.findViewById(R.id.fab).performClick();
        Support.frames(activity);
        // A second fab tap closes the panel that the first tap opened.
        activity.findViewById(R.id.fab).performClick();
        Support.frames(activity);
        assertEquals(0f, panel.getProgress(), 0f);
    }
}
