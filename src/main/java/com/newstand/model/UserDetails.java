/*
 * Immutable copy of the stored user, with isLoggedIn deciding the login state from the user id
 * alone.
 */
package com.newstand.model;

public class UserDetails {
    private final String userID;
    private final String uuID;
    private final String email;
    private final String country_Code;
    private final String isFBUser;

    public UserDetails(String userID, String uuID, String email, String country_Code, String isFBUser) {
        this.userID = userID;
        this.uuID = uuID;
        this.email = email;
        this.country_Code = country_Code;
        this.isFBUser = isFBUser;
    }

    public String getUserID() {
        return userID;
    }

    public String getUuID() {
        return uuID;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry_Code() {
        return country_Code;
    }

    public String getIsFBUser() {
        return isFBUser;
    }

    /**
     * An empty id or "0" means logged out, so "42" gives true; userID must not be null.
     */
    public boolean isLoggedIn() {
        return !userID.isEmpty() && !userID.equals("0");
    }
}
