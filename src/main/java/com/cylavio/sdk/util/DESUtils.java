/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding and carries the ciphertext
 * as Base64 text. Each call builds its key and cipher from the key string it is given. The same
 * key bytes also serve as the IV, so decrypt only reverses encrypt when both get the same key. Any
 * exception is swallowed and turned into an empty string.
 */
package com.cylavio.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密工具类
 */
public class DESUtils {
    private static String TAG = "DESUtils";
    private static String key = "CHANGEME";

    /**
     * 加密
     * @param key key必须是长度大于等于8的字符串
     */
    static public String encrypt(String key, String data) {

        try {
            Cipher encryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // DESKeySpec uses the first 8 bytes of the key and throws if fewer are given; the
            // catch below turns that into "".
            DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);
            // The IV is taken from the key bytes rather than generated, so equal inputs under one
            // key always give equal output.
            IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] result = encryptCipher.doFinal(data.getBytes("UTF-8"));
            // Base64.DEFAULT wraps lines and ends with a newline; decrypt's Base64.decode accepts
            // that form.
            return new String(Base64.encode(result, Base64.DEFAULT));
        } catch (Exception e) {
            // A successful result is never empty, because padding always adds at least one block,
            // so "" here means failure, including a null key or null data.
            return "";
        }
    }

    /**
     * DES解密
     * @param key  key必须是长度大于等于8的字符串
     */
    static public String decrypt(String key, String data) {
        try {
            byte[] base64 = Base64.decode(data, Base64.DEFAULT);
            Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);
            IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] result = decryptCipher.doFinal(base64);
            // Decoded with the platform default charset, which is UTF-8 on Android and so matches
            // the encoding used in encrypt.
            return new String(result);
        } catch (Exception e) {
            // A wrong key or damaged text usually fails the padding check and ends up here as an
            // empty string.
            return "";
        }
    }

}
