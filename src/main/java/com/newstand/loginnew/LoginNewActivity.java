package com.newstand.loginnew;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorex.channelworld.MainActivityNew;
import com.evrorex.channelworld.R;
import com.newstand.db.DbHelper;
import com.newstand.utils.SharedPreferenceUtility;
import com.newstand.utils.Utility;

import org.json.JSONObject;

/**
 * Login or register (extra isRegister) against the newsstand server.
 */
public class LoginNewActivity extends AppCompatActivity implements View.OnClickListener {
    private boolean isRegister;
    private EditText name, email, password;
    private TextView message;
    private Button submit, switchMode;
    private DbHelper dbHelper;

    /**
     * Stores the user of a login, register or guest answer and sets "isNewUser"; false when the
     * server refused.
     */
    public static boolean storeUser(Context context, DbHelper dbHelper, JSONObject answer, String isNewUser) {
        JSONObject user = answer.optJSONObject("user");
        if (!"1".equals(answer.optString("status")) || user == null) {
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
        name = (EditText) findViewById(R.id.login_name);
        email = (EditText) findViewById(R.id.login_email);
        password = (EditText) findViewById(R.id.login_password);
        message = (TextView) findViewById(R.id.login_message);
        submit = (Button) findViewById(R.id.login_submit);
        switchMode = (Button) findViewById(R.id.login_switch);
        submit.setOnClickListener(this);
        switchMode.setOnClickListener(this);
        dbHelper = new DbHelper(this);
        dbHelper.open();
        showMode(getIntent().getBooleanExtra("isRegister", false));
    }

    private void showMode(boolean register) {
        isRegister = register;
        name.setVisibility(register ? View.VISIBLE : View.GONE);
        submit.setText(register ? R.string.login_register : R.string.login_login);
        switchMode.setText(register ? R.string.login_to_login : R.string.login_to_register);
        message.setText("");
    }

    @Override
    public void onClick(View view) {
        if (view == switchMode) {
            showMode(!isRegister);
            return;
        }
        final String e = email.getText().toString().trim();
        final String p = password.getText().toString();
        final String n = name.getText().toString().trim();
        if (e.isEmpty() || p.isEmpty() || (isRegister && n.isEmpty())) {
            message.setText(R.string.login_empty);
            return;
        }
        submit.setEnabled(false);
        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new AsyncTask<Void, Void, String>() {
            /** null on success, else the message to show. */
            @Override
            protected String doInBackground(Void... params) {
                Context context = LoginNewActivity.this;
                JSONObject answer = isRegister
                        ? Utility.post(context, "register", "email", e, "password", p, "name", n, "deviceId", deviceId)
                        : Utility.post(context, "login", "email", e, "password", p);
                if (answer == null) {
                    return getString(R.string.no_internet);
                }
                return storeUser(context, dbHelper, answer, "0") ? null : answer.optString("message");
            }

            @Override
            protected void onPostExecute(String error) {
                if (error == null) {
                    setResult(MainActivityNew.LOGIN_RESULT_CODE);
                    finish();
                } else {
                    submit.setEnabled(true);
                    message.setText(error);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
