/*
 * Robolectric tests of MainActivity, the drawer-driven recogniser. pick triggers a navigation item
 * and peeks at the camera request it started; recognise feeds a photo back and waits until text
 * appears. The tests check the toolbar title, request codes and contentType for each recogniser,
 * and the separate ID-card side routes. They also check the history record, the txt named after
 * the photo's time, the links to the other screens, and the toast shown when a permission is
 * denied.
 */
package com.rallaria.appocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.rallaria.appocr.ui.HistoryActivity;
import com.rallaria.appocr.ui.MainActivity;
import com.rallaria.appocr.ui.SettingsActivity;
import com.rallaria.appocr.ui.TranslationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        Support.resetDatabase();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private EditText content() {
        return activity.findViewById(R.id.content);
    }

    /**
     * peek leaves the intent queued, so a later getNextStartedActivity still sees it.
     */
    private ShadowActivity.IntentForResult pick(int item) {
        NavigationView nav = activity.findViewById(R.id.navView);
        nav.getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).peekNextStartedActivityForResult();
    }

    /**
     * The wait ends on any text, so a caller has to clear the content first, as the ID-card test
     * does, or the wait passes at once.
     */
    private void recognise(File photo) throws Exception {
        Support.takePhoto(activity, photo);
        Support.waitFor(() -> content().length() > 0);
    }

    @Test
    public void drawerItemRecognisesItsPhotoAndKeepsAHistoryRecord() throws Exception {
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).open();
        ShadowActivity.IntentForResult camera = pick(R.id.nav_bank_card);
        assertEquals("银行卡识别", activity.<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getTitle());
        assertEquals(111, camera.requestCode);
        assertEquals("bankCard", camera.intent.getStringExtra("contentType"));
        // Choosing an item also closes the drawer.
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(NavigationView.class.cast(activity.findViewById(R.id.navView))));

        recognise(Support.page("card", new String[]{"6222 0200 1234 5678"}, new int[]{40}));
        assertEquals("6222 0200 1234 5678", content().getText().toString());
        Support.waitFor(() -> Support.history().size() == 1);
        // The history record stores the name of the camera's output file.
        assertEquals(new File(camera.intent.getStringExtra("outputFilePath")).getName(), Support.history().get(0)[2]);
    }

    @Test
    public void idCardSidesEachReachTheirOwnRecognition() throws Exception {
        int[] codes = new int[2];
        for (int side = 0; side < 2; side++) {
            pick(R.id.nav_id_card);
            AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
            // List item 0 is the front side and item 1 is the back; each leads to its own request
            // code and contentType.
            chooser.getListView().performItemClick(null, side, side);
            ShadowActivity.IntentForResult camera = shadowOf(activity).peekNextStartedActivityForResult();
            codes[side] = camera.requestCode;
            assertEquals(side == 0 ? "IDCardFront" : "IDCardBack", camera.intent.getStringExtra("contentType"));
            content().setText("");
            recognise(Support.page("side" + side, new String[]{side == 0 ? "FRONT SIDE" : "BACK SIDE"}, new int[]{40}));
            assertEquals(side == 0 ? "FRONT SIDE" : "BACK SIDE", content().getText().toString());
        }
        assertEquals(ConstantsKt.REQUEST_CODE_PICK_IMAGE_FRONT, codes[0]);
        assertEquals(ConstantsKt.REQUEST_CODE_PICK_IMAGE_BACK, codes[1]);
    }

    @Test
    public void saveTranslateSettingsAndHistoryLeaveTheScreen() throws Exception {
        pick(R.id.nav_text);
        // getNextStartedActivity consumes the intent, so later lookups see only activities started
        // after this one.
        String photo = shadowOf(activity).getNextStartedActivity().getStringExtra("outputFilePath");
        // A line without a location beside one with a location: each stands as it is.
        activity.onResult("{\"words_result_num\":2,\"words_result\":[{\"words\":\"saved text\"},"
                + "{\"words\":\"more\",\"location\":{\"left\":20,\"top\":0,\"width\":9,\"height\":9}}]}", 0);
        // On this screen imageView2 saves. The txt name is the photo's millisecond name formatted
        // as yyyy-MM-dd HH:mm:ss, plus .txt.
        activity.findViewById(R.id.imageView2).performClick();
        long millis = Long.parseLong(new File(photo).getName().replace(".jpg", ""));
        String name = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millis) + ".txt";
        File txt = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), name);
        // The line without a location stays on its own line, followed by "more".
        assertEquals("saved text\nmore", new String(Files.readAllBytes(txt.toPath()), "UTF-8"));

        activity.findViewById(R.id.imageView3).performClick();
        assertEquals(TranslationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((NavigationView) activity.findViewById(R.id.navView)).getHeaderView(0).findViewById(R.id.setting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings intent carries 1920 as end_radius.
        assertEquals(1920, settings.getIntExtra("end_radius", 0));
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onRequestPermissionsResult(1, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied permission shows a toast that names the permission.
        assertEquals("需要android.permission.READ_PHONE_STATE", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
