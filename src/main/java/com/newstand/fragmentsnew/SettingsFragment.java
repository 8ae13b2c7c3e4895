package com.newstand.fragmentsnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.dci.evrorex.amazon.DynamoDB;
import com.newstand.db.DbHelper;

public class SettingsFragment extends Fragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public void onLoginSuccessRefreshData() {
    }

    public interface ISettings {
        void onSettingsLogin(boolean isRegister);

        void onLogout(DbHelper dbHelper, DynamoDB dynamoDB);

        void onSettingsBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }
}
