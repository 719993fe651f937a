/*
 * Verifies the sign of a URL right entry. It computes an HMAC-SHA256, keyed with path plus
 * rightid, over method, path, rightid and licensekey. The result is rendered as lowercase hex and
 * compared with the stored sign.
 */
package com.misara.cbb.common.filter;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class URLRightEncrypt {
    /**
     * Rounds run by encrypt. Each round hashes the same text with the same key, so the output
     * equals that of a single HMAC.
     */
    private static final int INT_RIGHT_ENCRYPT_NUMBER = 5;

    private static final Logger logger = LoggerFactory.getLogger(URLRightEncrypt.class);

    private URLRightEncrypt() {
    }

    //method+path+rightid+licensekey
    private static String getEncryptText(URLRightObj obj) {
        return obj.getMethod() + obj.getPath() + obj.getRightid() + obj.getLicensekey();
    }

    //path+rightid
    private static String getEncryptKey(URLRightObj obj) {
        return obj.getPath() + obj.getRightid();
    }

    /**
     * A round that throws is only logged, and sign keeps its value from the previous round.
     */
    private static String encrypt(final String key, final String text) {
        byte[] sign = text.getBytes(Charset.forName("utf-8"));
        for (int i = 0; i < INT_RIGHT_ENCRYPT_NUMBER; i++) {
            SecretKey secretKey = new SecretKeySpec(key.getBytes(Charset.forName("utf-8")), "HmacSHA256");
            try {
                Mac mac = Mac.getInstance(secretKey.getAlgorithm());
                mac.init(secretKey);
                sign = mac.doFinal(text.getBytes(Charset.forName("utf-8")));
            } catch (NoSuchAlgorithmException | InvalidKeyException
                    | IllegalStateException e) {
                logger.error("Exception in encrypt");
            }
        }
        return bytesToHexString(sign);
    }


    /**
     * convert byte array to hex string
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Returns null for null or empty input; each byte is masked to 0..255 and padded to two
        // lowercase hex digits, e.g. 0x0A gives "0a" and -1 gives "ff".
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    //Right sign check method
    public static Boolean checkRightSign(URLRightObj obj) {
        // A null entry or sign fails; the equals comparison is case-sensitive, so a stored sign
        // must be lowercase hex to match.
        if ((null == obj) || (null == obj.getSign())) {
            return false;
        }
        // Null rightid or licensekey values enter the key and text as the string "null" through
        // concatenation.
        String sign = encrypt(getEncryptKey(obj), getEncryptText(obj));

        return obj.getSign().equals(sign);
    }
}
