/*
 * Encrypts and decrypts strings with DES under a key built from a passphrase. encrypt turns UTF-8
 * text into URL-safe, unwrapped Base64 and decrypt reverses it, so both sides must use the same
 * key string.
 */
package com.velrelor.ibobarfm.uitl.file;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密字符串，密文为 Base64 文本（下载文件的名称等）
 */
public class DesUtil {

    private final SecretKey mKey;

    //密钥取 key 字节的前 8 个
    public DesUtil(String key) {
        try {
            // DESKeySpec throws when the key gives fewer than 8 bytes; that failure, like any
            // other here, surfaces as IllegalArgumentException.
            mKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the result on one line; 5
        // bytes of text pad to one 8-byte block, which encodes to 12 characters.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, mKey);
        // The same Base64 flags as encrypt must be used; text encrypted under another key or
        // altered in transit can fail the padding check and throw.
        byte[] data = cipher.doFinal(Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP));
        return new String(data, StandardCharsets.UTF_8);
    }
}
