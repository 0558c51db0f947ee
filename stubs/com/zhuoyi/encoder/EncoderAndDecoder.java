/*
 * Stand-in for the vendor's encoder library (com.zhuoyi.encoder), which can't be had. It encrypts
 * the config server's answers with AES under a key that the stand-in config server
 * (stubs/safeconfigmanager) shares, written as hex text; decrypt undoes encrypt.
 */
package com.zhuoyi.encoder;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncoderAndDecoder {

    private static final SecretKeySpec KEY =
            new SecretKeySpec("safeconfig-key16".getBytes(StandardCharsets.UTF_8), "AES");

    /** The plain text of a hex text that encrypt made; null for null or for text it can't decrypt. */
    public static String decrypt(String text) {
        if (text == null || text.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] data = new byte[text.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KEY);
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
