/*
 * Wraps AES, Base64 and URL encoding so that binary payloads can travel as text. The default
 * decrypt path Base64-decodes the input, then AES-decrypts it with the key from
 * NetUtils.getDefaultAesKey() and a new 16-byte IV. The encrypt path runs the reverse: AES, then
 * Base64, then URL encoding. aesDecrypt and aesEncrypt pick CBC when an IV is given and ECB when
 * it is null, both with PKCS7 padding. The crypto methods log failures through DebugUtil and
 * return null or an empty string instead of throwing. md5Encode stands apart and yields an
 * uppercase hex digest.
 */
package com.minelor.engine.utils.network;

import android.util.Base64;

import com.minelor.engine.utils.system.DebugUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    private static final String TAG = "SecurityUtils";

    /**
     * AES解密
     * 默认key：NetUtils.getDefaultAesKey()
     * 默认IV: new byte[16]
     */
    public static String aesDefaultDecrypt(byte[] encryptData) {
        // Starts empty so that any caught failure below returns an empty string rather than null.
        String resultString = "";
        // If getDefaultAesKey() or aesDecrypt returns null, the getBytes call or the String
        // constructor throws. That exception is only logged, and the result stays empty.
        try {
            // 先base64解码
            byte[] base = Base64.decode(encryptData, Base64.NO_WRAP);
            // 再aes解密
            resultString = new String(aesDecrypt(base, NetUtils.getDefaultAesKey().getBytes(), new byte[16]), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            DebugUtil.LogException(TAG, e);
        } catch (NullPointerException e) {
            DebugUtil.LogException(TAG, e);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }

        // 如果解出来的是null的字符串，就直接返回空串
        if (resultString.equals("null")) {
            resultString = "";
        }
        return resultString;
    }
    
    /**
     * Same Base64-then-AES path as aesDefaultDecrypt, but returns the raw plaintext bytes. It
     * returns null on any failure, including a wrong key or bad padding, because aesDecrypt
     * returns null in those cases and that null is passed straight through.
     */
    public static byte[] aesDefaultDecryptByte(byte[] encryptData) {
        try {
            // 先base64解码
            byte[] base = Base64.decode(encryptData, Base64.NO_WRAP);
            // 再aes解密
            return aesDecrypt(base, NetUtils.getDefaultAesKey().getBytes(), new byte[16]);
        } catch (NullPointerException e) {
            DebugUtil.LogException(TAG, e);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        return null;
    }

    /**
     * AES解密
     * 
     * @param encrypted 加密后的数据
     * @param key： 密码
     * @param iv:偏移量
     * @return 解密后的数据
     */
    public static byte[] aesDecrypt(byte[] encrypted, byte[] key, byte[] iv) {

        // The key must be 16, 24 or 32 bytes long (AES-128/192/256). Any other length, or a null
        // key, is logged and falls through to return null without attempting decryption.
        if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
            DebugUtil.LogErr(TAG, "key's bit length is not 128/192/256");
        } else if (iv != null && iv.length != 16) {
            DebugUtil.LogErr(TAG, "iv's bit length is not 16");
        } else {
            SecretKeySpec keySpec;
            Cipher cipher;
            try {
                if (iv != null) {
                    keySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
                    cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
                } else {
                    keySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
                    cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                    cipher.init(Cipher.DECRYPT_MODE, keySpec);
                }
                // doFinal decrypts the whole input in one call and strips the PKCS7 padding. A
                // corrupted ciphertext or a wrong key usually fails the padding check, which is
                // logged and turned into null.
                return cipher.doFinal(encrypted);
            } catch (Exception e) {

                DebugUtil.LogException(TAG, e);
            }
        }
        return null;
    }

    /**
     * AES加密
     * 默认iv: new byte[16]
     * 
     * @param src 要被加密的字符串
     * @param keyStr 加密key 默认key： NetUtils.getDefaultAesKey()
     */
    public static String aesDefaultEncrypt(String src, String keyStr) {
        // An empty default means a failure anywhere below gives the caller an empty string.
        String resultString = "";
        // 如果key为空，就取默认的key
        String aesKey;
        // Both a null and an empty keyStr fall back to the default key.
        if (keyStr == null || keyStr.length() == 0) {
            aesKey = NetUtils.getDefaultAesKey();
        } else {
            aesKey = keyStr;
        }

        // A key of the wrong length, for example a 10-character keyStr giving 10 bytes, makes
        // aesEncrypt return null. Base64.encodeToString then throws, and the result stays empty.
        // src.getBytes() uses the default charset, while the decrypt side decodes with UTF-8.
        try {
            // 先aes加密
            byte[] encodeBytes = aesEncrypt(src.getBytes(), aesKey.getBytes(), new byte[16]);
            // 再base64编码
            resultString = urlEncode(Base64.encodeToString(encodeBytes, Base64.NO_WRAP));
        } catch (NullPointerException e) {
            DebugUtil.LogException(TAG, e);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        // 如果结果是null的字符串，就直接返回空串
        if (resultString.equals("null")) {
            resultString = "";
        }
        return resultString;
    }

    /*
     * AES加密
     * @param original 加密前的原始数据
     * @param key 密码
     * @param iv：偏移量
     * @return 加密后的数据
     */
    public static byte[] aesEncrypt(byte[] original, byte[] key, byte[] iv) {
        // Same key and IV rules as aesDecrypt, written as a positive check. An invalid combination
        // skips encryption and returns null without logging the reason.
        if ((key != null && (key.length == 16 || key.length == 24 || key.length == 32)) && (iv == null || iv.length == 16)) {
            Cipher cipher;
            SecretKeySpec keySpec;
            try {
                if (iv != null) {
                    keySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
                    cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
                } else {
                    keySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
                    cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec);
                }

                // PKCS7 always adds padding, so a 16-byte input becomes 32 bytes of ciphertext and
                // a 20-byte input becomes 32 as well.
                return cipher.doFinal(original);

            } catch (Exception e) {
                DebugUtil.LogException(TAG, e);
            }
        }
        return null;
    }

    /**
     * URL encode
     * 
     * @return the encode string
     */
    public static String urlEncode(String data) {
        // The one-argument URLEncoder.encode uses the default charset; for Base64 text it escapes
        // '+', '/' and '=' (for example '+' becomes %2B). If encoding throws, the input is
        // returned unchanged.
        String result = data;
        try {
            result = URLEncoder.encode(data);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        return result;
    }

    /**
     * URL Decode
     */
    public static String urlDecode(String url) {
        // Decoding turns a literal '+' into a space and %2B back into '+'. On an exception, such
        // as a malformed % sequence, the input is returned unchanged.
        String result = url;
        try {
            result = URLDecoder.decode(url);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        return result;
    }
    
    public static String encodeBase64(String data) {
        // NO_WRAP keeps the output on one line; a null data argument throws here because nothing
        // is caught.
        String result =  Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
        return result;
    }
    
    public static String md5Encode(final String sourceStr) {
        String strResult = "";
        MessageDigest md5 = null;
        char[] arr = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
            return strResult;
        }
        // Each char is cut to its low byte, so the digest matches MD5 over UTF-8 only for ASCII
        // input. For example, U+00E9 hashes as the single byte 0xE9.
        arr = sourceStr.toCharArray();
        byte[] byteArr = new byte[arr.length];
        for (int i = 0; i < arr.length; i++) {
            byteArr[i] = (byte) arr[i];
        }
        byte[] md5Bytes = md5.digest(byteArr); // 16位数组
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff; // 将其中一位byte转化成int
            if (val < 16) // 小于两位的在前补零占位
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val)); // 转换成16进制的字符串
        }
        // 16 digest bytes give 32 hex characters; a byte 0x0a becomes 0A after padding and
        // uppercasing.
        strResult = hexValue.toString().toUpperCase();
        return strResult;
    }
}
