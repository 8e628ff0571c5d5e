package com.evvolor.pronetcut.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the Wi-Fi passwords kept in the Wi-Fi configuration table.
 *
 * AES-128 in CBC mode with PKCS#5 padding. The key is the first 16 bytes of the SHA-256 of a fixed
 * app key. Each call draws a random 16-byte IV; the stored text is Base64 (no line breaks) of the
 * IV followed by the cipher text. The empty password stays "".
 */
public final class EncryptionUtils {

    private static final String APP_KEY = "com.evvolor.pronetcut.wifi_password";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private EncryptionUtils() {
    }

    private static SecretKeySpec key() throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(APP_KEY.getBytes("UTF-8"));
        byte[] key = new byte[16];
        System.arraycopy(hash, 0, key, 0, key.length);
        return new SecretKeySpec(key, "AES");
    }

    /** The password encrypted as Base64 text; "" for null or "", null if encryption fails. */
    public static String encrypt(String plain) {
        if (plain == null || plain.length() == 0) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** The password back from encrypt's text; "" for null or "", null for text it did not make. */
    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.length() == 0) {
            return "";
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
