/*
 * Runs the full sign-in cycle from the Settings tab through LoginNewActivity. The cycle covers
 * register, logout with bookmark upload, a rejected password, and a second login that pulls the
 * server's purchases into the local database. The login screen's result is passed back to the main
 * activity by hand, because each activity is built separately. A second test taps a subscription
 * price without a user and checks the guest flag that gets stored.
 */
package com.evrorex.channelworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.utils.SharedPreferenceUtility;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    private static TextView view(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Every submit uses the same name and email; only the password changes, so a test can pick
     * accepted or rejected credentials.
     */
    private LoginNewActivity submit(MainActivityNew main, int button, String password) {
        main.findViewById(button).performClick();
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        view(login, R.id.login_name).setText("Ann");
        view(login, R.id.login_email).setText("ann@example.com");
        view(login, R.id.login_password).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        return login;
    }

    private void loginShowsEmail(MainActivityNew main, int button) {
        LoginNewActivity login = submit(main, button, "pw");
        waitUntil(login::isFinishing);
        // The login activity's own intent serves as the request, and the login's result code is
        // forwarded, so main reacts as if login had returned to it.
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        waitUntil(() -> view(main, R.id.settings_email).getText().toString().equals("ann@example.com"));
    }

    @Test
    public void registerLogoutAndLoginAgain() {
        MainActivityNew main = startMain();
        DbHelper db = new DbHelper(main);
        db.open();
        main.findViewById(R.id.navigation_settings).performClick();
        waitUntil(() -> true);
        loginShowsEmail(main, R.id.settings_register);
        String uuid = db.getUserDetails().getUuID();
        String userId = db.getUserDetails().getUserID();
        // A page-2 bookmark is stored before logout so the logout upload has something to send.
        db.insertBookmark(uuid, "8473", "1001", "CW", "Cover", "2");
        main.findViewById(R.id.settings_logout).performClick();
        main.findViewById(R.id.navigation_home).performClick();
        // Waits for the user row to be cleared and for the AsyncTask pool to have no active tasks.
        // The main looper is then idled so the tasks' results are delivered before the bookmark is
        // checked.
        waitUntil(() -> db.getUserDetails().getUserID().isEmpty()
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.navigation_settings).performClick();
        waitUntil(() -> main.findViewById(R.id.settings_login).isShown());
        // The upload stores the page as a typed attribute map, so the value is read from its "S"
        // field under the key with bookmark id 1.
        assertEquals("2", server.dynamoItems().get("Bookmarks/" + uuid + "/1").optJSONObject("page").optString("S"));
        LoginNewActivity wrong = submit(main, R.id.settings_login, "bad");
        waitUntil(() -> view(wrong, R.id.login_message).length() > 0);
        assertFalse(wrong.isFinishing());
        // Purchases registered on the server for this user id are copied into the local purchase
        // list at the next login.
        server.purchases.put(userId, Set.of("1001"));
        loginShowsEmail(main, R.id.settings_login);
        assertEquals(List.of("1001"), db.getPurchasedIssue("8473"));
    }

    @Test
    public void guestLoginBeforeGoogleSubscription() {
        MainActivityNew main = startMain();
        main.onSubPriceTapped(true, main.getString(R.string.one_month), "1.99", "sub", "", "", "", "");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("1", SharedPreferenceUtility.getInstance(main).getString("isNewUser", ""));
    }
}
