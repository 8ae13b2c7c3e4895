package com.newstand.fragment;

import android.support.v4.app.DialogFragment;

public class AutoLogin extends DialogFragment {

    public static AutoLogin newInstance() {
        return new AutoLogin();
    }

    public interface IAutoLogin {
        void onAutoRegisterTapped();
    }
}
