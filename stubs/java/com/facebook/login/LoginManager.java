// Stand-in for Facebook Login's LoginManager (a sign-in service): it keeps no session, so logOut has nothing to end.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
