/*
 * Shows a dialog with the guest login message and a single register button. Tapping the button
 * calls onAutoRegisterTapped on the host activity and then closes the dialog.
 */
package com.newstand.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.evrorex.channelworld.R;

/** Asks a guest user to register; the activity is the IAutoLogin. */
public class AutoLogin extends DialogFragment {

    public static AutoLogin newInstance() {
        return new AutoLogin();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is cast to IAutoLogin only when the button is tapped, so a host without it
        // fails at that moment, not when the dialog opens.
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.login_guest)
                .setPositiveButton(R.string.login_register, (dialog, which) -> {
                    ((IAutoLogin) getActivity()).onAutoRegisterTapped();
                    dismiss();
                }).create();
    }

    public interface IAutoLogin {
        void onAutoRegisterTapped();
    }
}
