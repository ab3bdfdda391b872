/*
 * Builds a fresh Cipher on every call from the two static key parts and the caller's key. Changing
 * sEncryptKey1 or sEncryptKey2 therefore affects every later call, and older ciphertexts no longer
 * decrypt.
 */
package com.wellebex.gmubase.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(DESede/ECB/PKCS5Padding)加解密，24字节密钥由sEncryptKey1、sEncryptKey2和调用时的key各取8字节组成，
 * 密文为Base64文本
 */
public class Encrypt3Des {

    public static String sEncryptKey1 = null;
    public static String sEncryptKey2 = null;

    public static String encrypt(String value, String key) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(value.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText, String key) throws Exception {
        byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(data, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = new byte[24];
        String[] parts = {sEncryptKey1, sEncryptKey2, key};
        for (int i = 0; i < parts.length; i++) {
            // Longer parts are cut at 8 bytes and shorter ones are zero-filled: "key1-long" keeps
            // "key1-lon", and "key2" gets four zero bytes after it.
            byte[] part = parts[i] == null ? new byte[0] : parts[i].getBytes(StandardCharsets.UTF_8);
            System.arraycopy(part, 0, keyBytes, i * 8, Math.min(part.length, 8));
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"));
        return cipher;
    }
}
