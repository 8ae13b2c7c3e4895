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

/**
 * The user's email and logout while logged in, else login and register. The activity is the ISettings.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    private DbHelper dbHelper;
    private View view;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /** Redraws from the stored user, after a login or logout. */
    public void onLoginSuccessRefreshData() {
        if (view == null) {
            return;
        }
        UserDetails user = dbHelper.getUserDetails();
        int loggedIn = user.isLoggedIn() ? View.VISIBLE : View.GONE;
        int loggedOut = user.isLoggedIn() ? View.GONE : View.VISIBLE;
        ((TextView) view.findViewById(R.id.settings_email)).setText(user.getEmail());
        view.findViewById(R.id.settings_email).setVisibility(loggedIn);
        view.findViewById(R.id.settings_logout).setVisibility(loggedIn);
        view.findViewById(R.id.settings_login).setVisibility(loggedOut);
        view.findViewById(R.id.settings_register).setVisibility(loggedOut);
    }

    public interface ISettings {
        void onSettingsLogin(boolean isRegister);

        void onLogout(DbHelper dbHelper, DynamoDB dynamoDB);

        void onSettingsBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        for (int id : new int[]{R.id.settings_back, R.id.settings_logout, R.id.settings_login, R.id.settings_register}) {
            view.findViewById(id).setOnClickListener(this);
        }
        dbHelper = new DbHelper(getContext());
        dbHelper.open();
        onLoginSuccessRefreshData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }

    @Override
    public void onClick(View v) {
        ISettings settings = (ISettings) getActivity();
        switch (v.getId()) {
            case R.id.settings_back:
                settings.onSettingsBackPressed();
                break;
            case R.id.settings_logout:
                settings.onLogout(dbHelper, new DynamoDB(getContext()));
                break;
            default:
                settings.onSettingsLogin(v.getId() == R.id.settings_register);
        }
    }
}
