/*
 * Runs the email login and registration screen. onSubmit checks the fields, posts to the server on
 * a worker thread and stores the returned user. On success it starts a single-issue purchase sync,
 * whose callback starts a subscription sync, whose callback sets the result for MainActivityNew
 * and finishes. A failed or unreachable request only shows a message and leaves the form open.
 */
package com.newstand.loginnew;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.evrorex.channelworld.MainActivityNew;
import com.evrorex.channelworld.R;
import com.newstand.db.DbHelper;
import com.newstand.tasks.SyncUserData;
import com.newstand.utils.SharedPreferenceUtility;
import com.newstand.utils.Utility;

import org.json.JSONObject;

/**
 * Login or register (extra isRegister) against the newsstand server; the user's purchases and
 * subscriptions are then synced before it finishes.
 */
public class LoginNewActivity extends AppCompatActivity implements SyncUserData.ISyncUserPurchase {
    private boolean isRegister;
    private DbHelper dbHelper;

    /** Stores the answer's user; false when the server refused. */
    public static boolean storeUser(Context context, DbHelper dbHelper, JSONObject answer, String isNewUser) {
        JSONObject user = answer.optJSONObject("user");
        if (user == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        for (String key : new String[]{"user_id", "uuid", "usr_email", "usr_f_name", "country_code"}) {
            values.put(key, user.optString(key));
        }
        values.put("is_fb_usr", "0");
        dbHelper.insertUserDetails(values);
        SharedPreferenceUtility.getInstance(context).putString("isNewUser", isNewUser);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        dbHelper = new DbHelper(this);
        dbHelper.open();
        // Stored inverted because onSwitch below flips it back. An extra of true gives false here
        // and true after onSwitch, which also draws the matching form.
        isRegister = !getIntent().getBooleanExtra("isRegister", false);
        onSwitch(null);
    }

    private TextView view(int id) {
        return (TextView) findViewById(id);
    }

    public void onSwitch(View button) {
        isRegister = !isRegister;
        view(R.id.login_name).setVisibility(isRegister ? View.VISIBLE : View.GONE);
        view(R.id.login_submit).setText(isRegister ? R.string.login_register : R.string.login_login);
        view(R.id.login_switch).setText(isRegister ? R.string.login_login : R.string.login_register);
    }

    public void onSubmit(View button) {
        String email = view(R.id.login_email).getText().toString().trim();
        String password = view(R.id.login_password).getText().toString();
        String name = view(R.id.login_name).getText().toString().trim();
        // The name is required only when registering; email and name are trimmed but the password
        // is taken as typed.
        if (email.isEmpty() || password.isEmpty() || (isRegister && name.isEmpty())) {
            view(R.id.login_message).setText(R.string.login_empty);
            return;
        }
        // Read on the UI thread before the worker starts; only the register request sends it.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new Thread(() -> {
            JSONObject answer = isRegister ? Utility.post(this, "register", "email", email, "password", password,
                    "name", name, "deviceId", deviceId) : Utility.post(this, "login", "email", email, "password", password);
            // A null answer means no response came; a response without a user object is a refusal,
            // and its message is shown below.
            boolean stored = answer != null && storeUser(this, dbHelper, answer, "0");
            runOnUiThread(() -> {
                if (stored) {
                    new SyncUserData(this, null, dbHelper, MainActivityNew.magazine_id, false).startSyncingSingleIssue();
                } else {
                    view(R.id.login_message).setText(answer == null ? getString(R.string.no_internet) : answer.optString("message"));
                }
            });
        }).start();
    }

    @Override
    public void onSingleIssueSyncCompleted() {
        // Second step of the chain: subscriptions sync only after the single-issue sync reports
        // back.
        new SyncUserData(this, null, dbHelper, MainActivityNew.magazine_id, true).startSyncingSubscriptions();
    }

    @Override
    public void onSubscriptionSyncCompleted() {
        setResult(MainActivityNew.LOGIN_RESULT_CODE);
        finish();
    }
}
