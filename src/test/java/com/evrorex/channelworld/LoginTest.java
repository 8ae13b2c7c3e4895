package com.evrorex.channelworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.utils.SharedPreferenceUtility;
import com.newstand.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginTest extends AppTest {
    private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

    private MainActivityNew settings() {
        db.open();
        MainActivityNew main = startMain();
        main.findViewById(R.id.navigation_settings).performClick();
        waitUntil(() -> main.findViewById(R.id.settings_back) != null);
        return main;
    }

    /** Taps a Settings button and submits the login screen it opens; returns that screen. */
    private LoginNewActivity submit(MainActivityNew main, int button, String email, String password) {
        main.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class, started.intent).setup().get();
        ((TextView) login.findViewById(R.id.login_name)).setText("Ann");
        ((TextView) login.findViewById(R.id.login_email)).setText(email);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        return login;
    }

    private void loginShowsEmail(MainActivityNew main, int button) {
        LoginNewActivity login = submit(main, button, "ann@example.com", "pw");
        waitUntil(login::isFinishing);
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivity(), shadowOf(login).getResultCode(), null);
        waitUntil(() -> main.findViewById(R.id.settings_email).isShown());
        assertEquals("ann@example.com", ((TextView) main.findViewById(R.id.settings_email)).getText().toString());
    }

    @Test
    public void registerLogoutAndLoginAgain() {
        MainActivityNew main = settings();
        loginShowsEmail(main, R.id.settings_register);
        main.findViewById(R.id.settings_logout).performClick();
        waitUntil(() -> main.findViewById(R.id.settings_login).isShown());
        loginShowsEmail(main, R.id.settings_login);
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginNewActivity login = submit(settings(), R.id.settings_login, "sample@example.com", "wrong");
        waitUntil(() -> ((TextView) login.findViewById(R.id.login_message)).length() > 0);
        assertFalse(login.isFinishing());
        assertFalse(db.getUserDetails().isLoggedIn());
    }

    @Test
    public void logoutSendsBookmarksAndCancelsDownloads() {
        db.open();
        LoginNewActivity.storeUser(RuntimeEnvironment.getApplication(), db, Utility.post(RuntimeEnvironment.getApplication(),
                "login", "email", "sample@example.com", "password", "sample123"), "0");
        ContentValues facebook = new ContentValues();
        facebook.put("is_fb_usr", "1");
        db.insertUserDetails(facebook);
        String uuid = db.getUserDetails().getUuID();
        db.insertBookmark(uuid, "8473", "1001", "Channel World", "Cover", "2");
        db.setDownload("8473", "1002", "http://localhost:18473/pages/1002", "40");
        MainActivityNew main = settings();
        main.findViewById(R.id.settings_logout).performClick();
        waitUntil(() -> main.findViewById(R.id.settings_login).isShown());
        assertFalse(db.getUserDetails().isLoggedIn());
        assertEquals("2", server.dynamoItems().get("Bookmarks/" + uuid + "/1").optJSONObject("page").optString("S"));
        assertTrue(server.dynamoItems().containsKey("BookmarkVersion/" + uuid));
        List<Intent> services = shadowOf(main).getAllStartedServices();
        assertEquals(4, services.get(services.size() - 1).getIntExtra("type", 0));
    }

    @Test
    public void guestSubscriptionMakesGuestAccountAndGoesOn() {
        db.open();
        MainActivityNew main = startMain();
        main.onSubPriceTapped(true, main.getString(R.string.one_month), "1.99", "sub_1m", "INR", "INR 149", "149", "INR");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(server.accounts.get(db.getUserDetails().getUserID()).has("deviceId"));
        assertEquals("1", SharedPreferenceUtility.getInstance(main).getString("isNewUser", ""));
    }
}
