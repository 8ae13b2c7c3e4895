package com.dci.evrorex.jncrypt;

import android.util.Base64;

import org.cryptonode.jncryptor.AES256JNCryptor;

/**
 * Decodes the server's protected download fields: Base64 of AES256JNCryptor data whose password is
 * the edition id (getD) or the edition id followed by a key (getE). "" when they don't decode.
 */
public class Security {

    public static String getD(String data, String editionId) {
        return decrypt(data, editionId);
    }

    public static String getE(String data, String editionId, String key) {
        return decrypt(data, editionId + key);
    }

    private static String decrypt(String data, String password) {
        try {
            return new String(new AES256JNCryptor().decryptData(Base64.decode(data, Base64.DEFAULT),
                    password.toCharArray()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
