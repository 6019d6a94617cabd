/*
 * Wraps the JCE AES ciphers in two schemes. In the first, a string key and IV are taken as UTF-8
 * bytes for CBC, with the ciphertext carried as Base64 text. In the second, a password is hashed
 * with SHA-256 into a 32-byte key for ECB over raw bytes. A new Cipher is built for every call, so
 * no cipher state is shared between calls.
 */
package com.welbelix.lib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption: strings with a key and an IV (CBC, Base64 text), and the lock's secure bytes
 * with a password (ECB under the password's SHA-256).
 */
public class CryptLib {

    /**
     * All 62 characters are ASCII, so each IV character is one byte in UTF-8, and a 16-character
     * IV gives the 16 bytes CBC needs.
     */
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * The first length hex digits of the text's SHA-256.
     */
    public static String SHA256(String text, int length) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256(text)) {
            // For a Byte argument, %02x adds 256 to a negative value, so -1 prints as "ff". Every
            // byte therefore gives exactly two digits.
            hex.append(String.format("%02x", b));
        }
        // The digest has 64 hex digits, so a length of 10 keeps the first 10 and any length above
        // 64 returns all 64.
        return hex.substring(0, Math.min(length, hex.length()));
    }

    public static String generateRandomIV(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < length; i++) {
            iv.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return iv.toString();
    }

    public String encrypt(String plainText, String key, String iv) throws Exception {
        // The key's UTF-8 bytes must number 16, 24 or 32, and the IV's must number 16, or cipher
        // init throws.
        byte[] out = cbc(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String cipherText, String key, String iv) throws Exception {
        byte[] out = cbc(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    public byte[] encryptByte(byte[] data, String password) throws Exception {
        return ecb(Cipher.ENCRYPT_MODE, password).doFinal(data);
    }

    public String decrypt(byte[] data, String password) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so arbitrary decrypted bytes survive in
        // the string.
        return new String(ecb(Cipher.DECRYPT_MODE, password).doFinal(data), StandardCharsets.ISO_8859_1);
    }

    private static Cipher cbc(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private static Cipher ecb(int mode, String password) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The SHA-256 digest is always 32 bytes, so any password yields an AES-256 key.
        cipher.init(mode, new SecretKeySpec(sha256(password), "AES"));
        return cipher;
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
