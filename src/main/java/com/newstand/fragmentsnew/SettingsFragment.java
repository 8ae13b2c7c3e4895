/*
 * Shows the account part of settings from the locally stored user and hands every button press to
 * the hosting activity through ISettings. onViewCreated wires the buttons, opens the database and
 * then draws the login state; onLoginSuccessRefreshData can be called again later to redraw it
 * after a login.
 */
package com.newstand.fragmentsnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dci.evrorex.amazon.DynamoDB;
import com.evrorex.channelworld.R;
import com.newstand.db.DbHelper;
import com.newstand.model.UserDetails;

/** Logged in: the user's email and logout; else login and register. */
public class SettingsFragment extends Fragment {
    private DbHelper dbHelper;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Redraws the email and button visibility from the database, and returns without doing
     * anything when the view is not yet created or already gone. It needs the dbHelper that
     * onViewCreated opens.
     */
    public void onLoginSuccessRefreshData() {
        View view = getView();
        if (view == null) {
            return;
        }
        UserDetails user = dbHelper.getUserDetails();
        boolean loggedIn = user.isLoggedIn();
        ((TextView) view.findViewById(R.id.settings_email)).setText(user.getEmail());
        view.findViewById(R.id.settings_logout).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.settings_login).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.settings_register).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }

    public interface ISettings {
        void onSettingsLogin(boolean isRegister);

        void onLogout(DbHelper dbHelper, DynamoDB dynamoDB);

        void onSettingsBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The hosting activity must implement ISettings, or this cast throws ClassCastException.
        ISettings settings = (ISettings) getActivity();
        view.findViewById(R.id.settings_back).setOnClickListener(v -> settings.onSettingsBackPressed());
        // The lambda reads the dbHelper field at click time, so it sees the helper opened below.
        view.findViewById(R.id.settings_logout).setOnClickListener(v -> settings.onLogout(dbHelper, new DynamoDB(getContext())));
        view.findViewById(R.id.settings_login).setOnClickListener(v -> settings.onSettingsLogin(false));
        view.findViewById(R.id.settings_register).setOnClickListener(v -> settings.onSettingsLogin(true));
        dbHelper = new DbHelper(getContext());
        dbHelper.open();
        onLoginSuccessRefreshData();
    }
}
