/*
 * Encrypts and decrypts strings with DES, using one key read from AppSettings when the class
 * loads. encrypto turns UTF-8 text into cipher bytes and then Base64 text, and decrypto reverses
 * both steps. The two byte-level methods build the key and a Cipher anew on every call.
 */
package com.obbera.oneschool.base.utils;

import android.util.Base64;

import com.obbera.oneschool.base.define.AppSettings;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {


    private static String encoding = "UTF-8";
    private static String sKey = AppSettings.getDesKey();


    /**
     * Null or empty input is returned unchanged. On any failure the plain input is also returned,
     * so the result alone does not show whether encryption happened. Base64.DEFAULT inserts line
     * breaks, so long output contains newlines.
     */
    public static String encrypto(String src) {
        byte[] buf = null;
        String res = src;
        if (src == null || src.length()<=0 ){
            return res;
        }
        try {
            buf = symmetricEncrypto(src.getBytes(encoding));
            res = new String(Base64.encode(buf,Base64.DEFAULT));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Expects text produced by encrypto with the same key. On a decode or decrypt failure, the
     * Base64 input is returned as it is.
     */
    public static String decrypto(String str) {
        byte[] buf = null;
        String res = str;

        if (str == null || str.length()<=0 ){
            return res;
        }

        try {
            buf = symmetricDecrypto(Base64.decode(str,Base64.DEFAULT));
            res = new String (buf,encoding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * DES加密
     */
    public static byte[] symmetricEncrypto(byte[] pInput) throws Exception {
        try {
            SecretKey key = null;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The key string is converted with the platform default charset. DESKeySpec uses its
            // first 8 bytes and throws if there are fewer.
            byte[] deskey = sKey.getBytes();
            DESKeySpec desKeySpec = new DESKeySpec(deskey);
            key = keyFactory.generateSecret(desKeySpec);//最终将规则变成key对象
            // Both methods name the same transformation, so they share the provider's default mode
            // and padding.
            Cipher bizCipher = Cipher.getInstance("DES");//创建javax.crypto包下的Cipher对象获取加密类
            bizCipher.init(Cipher.ENCRYPT_MODE, key);//应用加密规则初始化加密类
            return bizCipher.doFinal(pInput);//完成加密结束
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * DES解密
     */
    public static byte[] symmetricDecrypto(byte[] pInput) throws Exception {
        try {
            SecretKey key = null;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] deskey = sKey.getBytes();
            DESKeySpec desKeySpec = new DESKeySpec(deskey);
            key = keyFactory.generateSecret(desKeySpec);//最终将规则变成key对象
            Cipher bizCipher = Cipher.getInstance("DES");//创建javax.crypto包下的Cipher对象获取解密类
            bizCipher.init(Cipher.DECRYPT_MODE, key);//应用解密规则初始化解密类
            return bizCipher.doFinal(pInput);//完成解密结束
        } catch (Exception e) {
            throw e;
        }
    }


}
