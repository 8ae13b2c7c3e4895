package com.newstand.loginnew;

import android.support.v7.app.AppCompatActivity;

/**
 * Login or register (extra isRegister) against the newsstand server.
 */
public class LoginNewActivity extends AppCompatActivity {
}
