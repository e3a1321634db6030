/*
 * Holds credentials as static fields and signs parameter maps with them. signParams sorts the
 * parameters, joins them, appends the secret and hashes the result, so the fields must be set
 * before any signing.
 */
package com.talleno.facesdk.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The partner credentials given to FaceProxy.init, and the request signature made with them.
 */
public class SecurityUtils {
    public static String sAppKey;

    public static String sAppSecret;

    public static int sChannel;

    /**
     * Signs request parameters that already hold the appKey (see APIHelper.executeSign).
     */
    public static String signParams(Map<String, Object> params) {
        return signParams(params, 0);
    }

    /**
     * MD5 (upper-case hex) of the parameters sorted by name as "name=value&...", without "sign",
     * followed by the secret. Type 1 is for parameters sent without the appKey: the key is signed
     * in with them.
     */
    public static String signParams(Map<String, Object> params, int type) {
        // Sorting by name in natural String order, upper-case before lower-case, fixes the field
        // order; the caller's map is left unchanged.
        TreeMap<String, Object> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        if (type == 1) {
            sorted.put("appKey", sAppKey);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // For {b=2, a=1, sign=X} and secret S, the hashed text is "a=1&b=2&secret=S".
        sb.append("secret=").append(sAppSecret);
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 keeps negative bytes at two digits, so the 16-byte digest
                // becomes 32 upper-case hex characters.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are both required on every Java platform, so reaching this line means
            // the runtime is broken.
            throw new IllegalStateException(e);
        }
    }
}
