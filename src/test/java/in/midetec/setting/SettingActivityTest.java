/*
 * Drives the settings screen as a logged-in user reaches it. open taps a row's ln_more view, and
 * submit fills the latest dialog's EditTexts in field-id order, presses a button and answers the
 * newest toast. The tests cover switching the server flag and push sound off, changing the
 * password and back, refusing bad values, saving profiles, and the privacy page's link handling.
 */
package in.midetec.setting;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import in.midetec.FcmMessagingService;
import in.midetec.R;
import in.midetec.TestSupport;
import in.midetec.Utility;
import in.midetec.reports.Session;
import in.midetec.utils.AppWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings turns push notifications off on the server, silences pushes, changes the password and the profile. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Taps the settings row (0 notifications, 2 password, 3 profile, 4 privacy). */
    static void open(SettingActivity settings, int row) {
        RecyclerView rows = settings.findViewById(R.id.rv_settings);
        Session.row(rows, row).findViewById(R.id.ln_more).performClick();
    }

    /** Fills the dialog on screen's fields in order and presses its button; answers the toast that follows, or null. */
    static String submit(int button, int[] fields, String... values) {
        // submit works on whatever dialog opened last, so open must be called just before it.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // values needs at least fields.length entries. Any extras, such as the expected message in
        // the refused rows, are ignored.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        // Clearing toasts first means a toast seen afterwards came from this press and not an
        // earlier one.
        ShadowToast.reset();
        dialog.findViewById(button).performClick();
        // When the press shows a message instead, as the refused cases do, no toast is awaited and
        // the answer is null unless a toast came at once.
        if (TestSupport.shownMessage() == null) {
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * These are the field orders for the two dialogs: current, new and repeated password; then
     * name, email and mobile.
     */
    static final int[] PASSWORD = {R.id.edt_current, R.id.edt_new, R.id.edt_retry};
    static final int[] PROFILE = {R.id.edt_name, R.id.edt_email, R.id.edt_mobile};

    @Test
    public void switchesTurnTheServersFlagAndPushSoundOffAndANewPasswordIsWhatTheNextLoginNeeds() throws Exception {
        SettingActivity settings = Session.menu(R.id.action_settings, SettingActivity.class);
        open(settings, 0);
        ((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.sh_notification)).setChecked(false);
        TestSupport.waitFor(() -> "Preferences updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A second SettingActivity built afresh must also read notificationStatus as "0", so the
        // change outlasts the first screen.
        TestSupport.waitFor(() -> again.notificationStatus.equals("0"));
        open(settings, 0);
        ((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.sh_sound)).setChecked(false);
        List<ShadowMediaPlayer> tones = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tones.add(shadow));
        Context app = settings.getApplicationContext();
        // With sound off, an SOS push still posts one notification but creates no MediaPlayer, so
        // tones stays empty.
        Robolectric.buildService(FcmMessagingService.class, new Intent(app, FcmMessagingService.class).putExtra("statusText", "SOS ALERT"))
                .create().startCommand(0, 1);
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertTrue(tones.isEmpty());

        open(settings, 2);
        assertEquals("Password Updated", submit(R.id.bt_update, PASSWORD, "s3cret", "n3wpass", "n3wpass"));
        // After the change, the old password is refused with the invalid-credentials message and
        // the new one logs in. The last step restores the old password, which the other tests log
        // in with.
        assertNull(TestSupport.logIn("acme", "s3cret"));
        assertEquals("Sorry, credentials are invalid.", TestSupport.shownMessage());
        assertNotNull(TestSupport.logIn("acme", "n3wpass"));
        open(settings, 2);
        assertEquals("Password Updated", submit(R.id.bt_update, PASSWORD, "n3wpass", "s3cret", "s3cret"));
        assertNotNull(TestSupport.logIn("acme", "s3cret"));
    }

    @Test
    public void dialogsRefuseWrongOrInvalidValuesAndAValidProfileIsSaved() throws Exception {
        SettingActivity settings = Session.menu(R.id.action_settings, SettingActivity.class);
        // Each row holds three field values and the expected message. The first two rows go to the
        // password dialog (row 2) and the last two to the profile dialog (row 3), chosen by i < 2.
        String[][] refused = {{"wrong", "n3wpass", "n3wpass", "Current password not matched please check"},
                {"s3cret", "n3wpass", "other", "New password doesn't match or invalid please check"},
                {"Ravi K", "ravi.example", "9876543210", "Invalid details"}, {"Ravi K", "ravi@acme.example", "98765", "Invalid details"}};
        for (int i = 0; i < refused.length; i++) {
            open(settings, i < 2 ? 2 : 3);
            submit(i < 2 ? R.id.bt_update : R.id.bt_update_info, i < 2 ? PASSWORD : PROFILE, refused[i]);
            assertEquals(refused[i][3], TestSupport.shownMessage());
        }

        open(settings, 3);
        assertEquals("Profile Updated", submit(R.id.bt_update_info, PROFILE, "Ravi K", "ravi@acme.example", "9876543210"));
        // A fresh login sets Utility.name, so seeing the new name there shows the save outlasts a
        // login.
        TestSupport.logIn("acme", "s3cret");
        assertEquals("Ravi K", Utility.name);
        open(settings, 3);
        assertEquals("Profile Updated", submit(R.id.bt_update_info, PROFILE, "Ravi Kumar", "ravi.kumar@acme.example", "9876543210"));

        open(settings, 4);
        // Row 4 starts AppWebView rather than opening a dialog.
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppWebView.class.getName(), privacy.getComponent().getClassName());
        assertFalse(Utility.accountID.isEmpty());
    }

    @Test
    public void aLinkTappedOnThePrivacyPageOpensThatPageAlone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppWebView.class).putExtra("support", "privacy");
        WebView web = Robolectric.buildActivity(AppWebView.class, intent).setup().get().findViewById(R.id.webview_app);
        String link = "http://www.tracker.example/contact/";
        // WebResourceRequest is an interface, so a dynamic proxy answers getUrl with the link and
        // null for every other method.
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(link) : null);
        // True means the app's WebViewClient handled the link itself, and the last loaded URL
        // shows it opened in this same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }
}
