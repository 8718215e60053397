/*
 * Runs TranslationActivity against a local HTTP translation server whose replies tag each line
 * with a bracketed language code. The app finds the server through the appocr.translation.url
 * property. Before each test the history is emptied and two records are inserted. Tests then open
 * the activity, wait for the first translation, and pick target languages from the sheet's list by
 * position, including across a recreation and with the server stopped.
 */
package com.rallaria.appocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallaria.appocr.room.entity.HistoryRecordEntity;
import com.rallaria.appocr.ui.TranslationActivity;
import com.rallaria.appocr.viewmodel.MainViewModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import translation.TranslationServer;

@RunWith(RobolectricTestRunner.class)
public class TranslationActivityTest {
    /**
     * Static, so one server on one port serves every test in the class. The failure test restarts
     * it on the same port so the URL property stays valid.
     */
    private static HttpServer server;

    @Before
    public void start() throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port, and the port actually bound is then
            // written into the URL property.
            server = TranslationServer.start(0);
            System.setProperty("appocr.translation.url", "http://localhost:" + server.getAddress().getPort() + "/");
        }
        Support.resetDatabase();
        // Each insert is awaited before the next, so the second record, with text spanning two
        // lines, is the newest row.
        MainViewModel model = new MainViewModel(RuntimeEnvironment.getApplication());
        model.insert(new HistoryRecordEntity("older text", 1L, null, 0, "1.jpg"));
        Support.waitFor(() -> Support.history().size() == 1);
        model.insert(new HistoryRecordEntity("newest line\nsecond line", 2L, null, 0, "2.jpg"));
        Support.waitFor(() -> Support.history().size() == 2);
    }

    private static TextView text(TranslationActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * A non-empty target field means the first translation has arrived.
     */
    private static TranslationActivity open(Intent intent) throws Exception {
        TranslationActivity activity = Robolectric.buildActivity(TranslationActivity.class, intent).setup().get();
        Support.waitFor(() -> text(activity, R.id.toEdit).length() > 0);
        return activity;
    }

    /** Opens the target-language sheet and taps the language at that position. */
    private static Dialog pickTarget(TranslationActivity activity, int position) throws Exception {
        text(activity, R.id.toText).performClick();
        return pickShown(position);
    }

    /** Taps the language at that position in the sheet that shows. */
    private static Dialog pickShown(int position) throws Exception {
        Support.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.list);
        // The raw ints are MeasureSpecs with the UNSPECIFIED mode bits. The layout pass that
        // follows creates the view holders, without which findViewHolderForAdapterPosition returns
        // null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return sheet;
    }

    @Test
    public void translatesTheNewestRecordAndCopiesTheTranslation() throws Exception {
        TranslationActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), TranslationActivity.class));
        assertEquals("newest line\nsecond line", text(activity, R.id.fromEdit).getText().toString());
        // Each source line comes back tagged and ends with a newline. The clipboard below gets the
        // same text without the final newline.
        assertEquals("[en] newest line\n[en] second line\n", text(activity, R.id.toEdit).getText().toString());
        activity.findViewById(R.id.copy).performClick();
        assertEquals("[en] newest line\n[en] second line", Support.clipboard());
        assertEquals("复制成功", Support.snackbar(activity));
    }

    @Test
    public void translatesTheRecordGivenByIdAndAPickedLanguage() throws Exception {
        // history() lists rows newest first, so index 1 holds the older record's id.
        int id = Integer.parseInt(Support.history().get(1)[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslationActivity.class).putExtra("id", id);
        TranslationActivity activity = open(intent);
        assertEquals("[en] older text\n", text(activity, R.id.toEdit).getText().toString());

        // Position 2 is the language whose label the check below expects. The new translation for
        // it comes back tagged [jp].
        Dialog sheet = pickTarget(activity, 2);
        Support.waitFor(() -> text(activity, R.id.toEdit).getText().toString().startsWith("[jp]"));
        assertEquals("日语", text(activity, R.id.toText).getText().toString());
        assertTrue(!sheet.isShowing());
    }

    @Test
    public void aPickWithoutARecordOnlyChangesTheLanguage() throws Exception {
        // With the history emptied, there is no record to translate, so the pick changes only the
        // label and the target stays empty.
        Support.resetDatabase();
        TranslationActivity activity = Robolectric.buildActivity(TranslationActivity.class).setup().get();
        Dialog sheet = pickTarget(activity, 2);
        assertEquals("日语", text(activity, R.id.toText).getText().toString());
        assertTrue(!sheet.isShowing());
        assertEquals("", text(activity, R.id.toEdit).getText().toString());
    }

    @Test
    public void aSheetShownAcrossARecreationStillPicks() throws Exception {
        ActivityController<TranslationActivity> controller = Robolectric.buildActivity(TranslationActivity.class).setup();
        Support.waitFor(() -> text(controller.get(), R.id.toEdit).length() > 0);
        text(controller.get(), R.id.toText).performClick();
        Support.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog before = ShadowDialog.getLatestDialog();
        // Recreation brings up a new sheet. The wait until the latest dialog differs from the old
        // one makes sure the pick goes to that new sheet.
        TranslationActivity activity = controller.recreate().get();
        Support.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog sheet = pickShown(2);
        Support.waitFor(() -> text(activity, R.id.toEdit).getText().toString().startsWith("[jp]"));
        assertTrue(!sheet.isShowing());
    }

    @Test
    public void aFailedRequestKeepsThePreviousTranslation() throws Exception {
        TranslationActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), TranslationActivity.class));
        server.stop(0);
        try {
            ShadowLog.clear();
            pickTarget(activity, 2);
            // The failed request writes a log under the appocr tag. Waiting for that log makes
            // sure the failure path has run before the old text is checked.
            Support.waitFor(() -> !ShadowLog.getLogsForTag("appocr").isEmpty());
            assertEquals("[en] newest line\n[en] second line\n", text(activity, R.id.toEdit).getText().toString());
        } finally {
            // Restarts on the port the stopped server used, because the URL property still names
            // it.
            server = TranslationServer.start(server.getAddress().getPort());
        }
    }
}
