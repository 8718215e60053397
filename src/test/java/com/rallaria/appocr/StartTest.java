/*
 * Starts the app the way the launcher does: from the manifest's launch intent through the splash
 * screen to MainActivity2 and its agreement dialog. It then tests the dialog's two page links and
 * its accept and cancel buttons, and a one-time toggle on the Test screen. Building a second
 * MainActivity2 shows whether the choice was stored. ShadowDialog is reset first so that the
 * latest dialog can only come from that second build.
 */
package com.rallaria.appocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.rallaria.appocr.ui.MainActivity2;
import com.rallaria.appocr.ui.SplashActivity;
import com.rallaria.appocr.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does: the manifest's launcher activity, then what it hands over to.
 * With -Dappocr.screen=FILE.png it also saves the screen that shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsSplashThenMainActivity2WithAgreement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is resolved from the manifest's launcher entry rather than built by hand, so
        // this also checks which activity the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Tests the FLAG_FULLSCREEN bit alone, since the window may carry other flags too.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Two seconds of main-looper time let the splash's delayed handoff run, which both starts
        // MainActivity2 and finishes the splash.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Builds the main page from the exact intent the splash started.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        System.out.println("Showing: " + main.getClass().getName() + " with its agreement dialog");

        String screen = System.getProperty("appocr.screen");
        if (screen != null) {
            View decor = main.getWindow().getDecorView();
            // The bitmap matches the decor size, so the page is drawn at its laid-out scale.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            // A black layer with alpha 96 of 255 dims the page under the dialog. The translate
            // then centres the dialog: for example, a 1080-wide decor and a 900-wide dialog give a
            // 90 px left offset.
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            View dialog = agreement.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            try (OutputStream out = new FileOutputStream(screen)) {
                // PNG is lossless, so the quality value of 100 has no effect on the pixels
                // written.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved the screen to " + screen);
        }
    }

    private static Intent mainIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class);
    }

    @Test
    public void acceptingTheAgreementIsRememberedAndItsLinksOpenThePages() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, mainIntent()).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // Each row holds the view name, the page title expected and the asset file stem that the
        // page must load.
        for (String[] link : new String[][]{{"userAgreement", "用户使用协议", "user_registration"}, {"userPrivacy", "用户隐私政策", "privacy_policy"}}) {
            agreement.findViewById(link[0].equals("userAgreement") ? R.id.userAgreement : R.id.userPrivacy).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            assertEquals(link[1], web.getSupportActionBar().getTitle());
            assertEquals("file:///android_asset/user/" + link[2] + ".html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            // The home item finishes the page, so the loop goes back to the same dialog for the
            // next link.
            shadowOf(web).clickMenuItem(android.R.id.home);
            assertTrue(web.isFinishing());
        }
        agreement.findViewById(R.id.positive).performClick();
        assertFalse(agreement.isShowing());
        assertFalse(main.isFinishing());

        // Reset clears the latest dialog. A null after the second build therefore proves that
        // acceptance was stored and that no new dialog was shown.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity2.class, mainIntent()).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancellingTheAgreementClosesTheApp() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, mainIntent()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        assertTrue(main.isFinishing());
        // After cancelling, a fresh build shows the dialog again, so cancelling is not stored as
        // an answer.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity2.class, mainIntent()).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void testScreenTogglesThePhotoOnceFromItsText() {
        // The screen class is named Test, so it is fully qualified to keep it apart from
        // org.junit.Test.
        com.rallaria.appocr.Test screen = Robolectric.buildActivity(com.rallaria.appocr.Test.class).setup().get();
        View photo = screen.findViewById(R.id.recyclerView2);
        View text = screen.findViewById(R.id.text);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // One click hides both the photo list and the text, so the text cannot be clicked a second
        // time.
        text.performClick();
        assertEquals(View.GONE, photo.getVisibility());
        assertEquals(View.GONE, text.getVisibility());
    }
}
