/*
 * Drives SettingsActivity under Robolectric. Each test builds the activity with reveal extras,
 * then clicks its entries and checks the toolbar title, stored preferences, snackbars, started
 * intents and WebView URLs. The feedback test also starts a local SMTPS server on the port named
 * in the app's own resources and logs in as the app's sender, so the message the app sends can be
 * read back and its MIME body decoded. The mail field is shared between that test and the @After
 * hook, which stops the server only if a test left it running.
 */
package com.rallaria.appocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.rallaria.appocr.ui.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Rebuilt for every test by open(), so no page state carries over between tests.
     */
    private SettingsActivity activity;
    /**
     * Null unless the feedback test has started a server and not yet stopped it; stopMail depends
     * on this to avoid stopping a server twice.
     */
    private GreenMail mail;

    @Before
    public void open() throws Exception {
        // The reveal extras go in with the launch intent so that they are present when setup()
        // runs create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("x", 100).putExtra("y", 50).putExtra("start_radius", 24).putExtra("end_radius", 1920);
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Runs 500 ms of queued main-looper work so the opening reveal and any other delayed setup
        // work finish before a test checks visibility or titles.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @After
    public void stopMail() {
        if (mail != null) {
            mail.stop();
        }
    }

    /**
     * Reads the title from the toolbar view itself; String.valueOf turns a null title into "null"
     * instead of throwing.
     */
    private String title() {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * Runs the due main-looper tasks after the click, so a page switch posted by the click shows
     * up in the next assertion.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void revealsInAndOutAroundTheStartPage() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rootView).getVisibility());
        assertEquals("设置", title());
        click(R.id.feedBack);
        assertEquals("意见反馈", title());
        // The first back press on the feedback page returns to the start page and leaves the
        // activity open. Only the second press, on the start page, finishes it, after the 500 ms
        // idle lets the closing reveal run.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("设置", title());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchesShowAndStoreTheSettings() {
        Switch splicing = activity.findViewById(R.id.splicingResultSwitch);
        Switch autoSave = activity.findViewById(R.id.autoSaveSwitch);
        Switch paragraph = activity.findViewById(R.id.paragraphModeSwitch);
        // These defaults are checked first so it is known that each click below flips the value:
        // splicing and paragraph go from on to off, and auto-save goes from off to on.
        assertTrue(splicing.isChecked());
        assertFalse(autoSave.isChecked());
        assertTrue(paragraph.isChecked());
        splicing.performClick();
        autoSave.performClick();
        paragraph.performClick();
        // Each getBoolean default is the opposite of the expected value, so every assertion fails
        // unless the click really wrote its key.
        SharedPreferences prefs = activity.getSharedPreferences("appocr_sp", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("splicingResult", true));
        assertTrue(prefs.getBoolean("autoSave", false));
        assertFalse(prefs.getBoolean("paragraphMode", true));
        assertEquals("V 1.0.1", ((TextView) activity.findViewById(R.id.versionName)).getText().toString());
    }

    @Test
    public void entriesOpenPagesCopyTheMailAndOpenTheStore() {
        // The mail entry copies an address to the clipboard and confirms with a snackbar.
        click(R.id.bd);
        assertEquals("bd@company.example", Support.clipboard());
        assertEquals("已复制邮箱地址", Support.snackbar(activity));
        // No activity resolves the store intent yet, so this click only shows the no-store
        // snackbar.
        click(R.id.toAppStore);
        assertEquals("您手机未安装应用商店", Support.snackbar(activity));

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "store.example.Details";
        // Registering a ResolveInfo for this exact view intent makes resolution succeed, so the
        // update click below starts an activity whose data is the store URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.rallaria.appocr")), store);
        click(R.id.update);
        assertEquals("market://details?id=com.rallaria.appocr", shadowOf(activity).getNextStartedActivity().getDataString());

        click(R.id.userAgreement);
        assertEquals("用户使用协议", title());
        assertEquals("file:///android_asset/user/user_registration.html",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // Back returns to the start page first, so the about page is also opened from the start
        // page.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        click(R.id.aboutUs);
        assertEquals("关于我们", title());
        assertEquals("file:///android_asset/user/about_us.html",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Does not idle the looper. Callers read the outcome through Support.snackbar, which idles it.
     */
    private void send(String content, String address) {
        ((EditText) activity.findViewById(R.id.feedBackContent)).setText(content);
        ((EditText) activity.findViewById(R.id.feedBackPhoneNum)).setText(address);
        activity.findViewById(R.id.feedBackSend).performClick();
    }

    @Test
    public void feedbackChecksItsFieldsThenMailsTheServer() throws Exception {
        // The port comes from the app's string resource so the server listens where the app
        // connects.
        int port = Integer.parseInt(activity.getString(R.string.feedback_email_port));
        // GreenMail's SSL needs the JDK's provider, not the Conscrypt one Robolectric puts first.
        java.security.Security.removeProvider("Conscrypt");
        mail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTPS));
        mail.start();
        // Creates the account with the app's sender address and password so the app's login
        // succeeds.
        mail.setUser(activity.getString(R.string.feedback_from_address), activity.getString(R.string.feedback_from_address_pwd));
        // The app speaks SSL from the first byte: trust the test server's own certificate.
        SSLContext trustAll = SSLContext.getInstance("TLS", "SunJSSE");
        trustAll.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        SSLContext.setDefault(trustAll);

        // "too short" has 9 characters, one below the 10 that the validation message asks for. The
        // next send has valid content but an address that is not in mail form.
        click(R.id.feedBack);
        send("too short", "user@example.com");
        assertEquals("请输入10-200个字的内容", Support.snackbar(activity));
        send("the scanner reads my pages well", "not-an-address");
        assertEquals("请输入正确的邮箱地址", Support.snackbar(activity));

        // A valid send shows a dialog. waitFor keeps idling the looper until the success snackbar
        // appears, and by then the dialog has been dismissed.
        send("the scanner reads my pages well", "user@example.com");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Support.waitFor(() -> "反馈成功".equals(Support.snackbar(activity)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        MimeMessage[] received = mail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals(activity.getString(R.string.app_name) + "意见反馈", received[0].getSubject());
        // The raw message is parsed again as multipart, and its first part is decoded with its own
        // transfer encoding and read as UTF-8. The check therefore sees the plain text whether the
        // part was base64 or quoted-printable.
        jakarta.mail.internet.MimeBodyPart text = (jakarta.mail.internet.MimeBodyPart) new jakarta.mail.internet.MimeMultipart(
                new jakarta.mail.util.ByteArrayDataSource(received[0].getRawInputStream(), received[0].getContentType())).getBodyPart(0);
        String body = new String(jakarta.mail.internet.MimeUtility.decode(text.getRawInputStream(), text.getEncoding()).readAllBytes(), "UTF-8");
        // The content runs straight into the address label with no separator, and the channel id
        // follows the address.
        assertTrue(body, body.contains("the scanner reads my pages wellemail：user@example.com ; channelId: 9"));
        // Three seconds of idle time let the feedback page return to the start page after the
        // success.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("设置", title());

        // With the server stopped, the next send cannot connect and ends in the failure snackbar.
        // Nulling the field keeps stopMail from stopping the server again.
        mail.stop();
        mail = null;
        click(R.id.feedBack);
        send("the scanner reads my pages well", "user@example.com");
        Support.waitFor(() -> "反馈失败，请稍后重试".equals(Support.snackbar(activity)));
    }
}
