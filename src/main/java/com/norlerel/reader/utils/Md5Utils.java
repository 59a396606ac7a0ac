/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or an empty string when the
 * MD5 algorithm is unavailable.
 */
package com.norlerel.reader.utils;

import java.security.MessageDigest;

public class Md5Utils {
    public static String md5(String str) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            messageDigest = null;
        }
        if (messageDigest == null) {
            return "";
        }
        char[] charArray = str.toCharArray();
        byte[] bytes = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            // Each char keeps only its low 8 bits, so chars above 255 are not hashed as their
            // UTF-8 bytes.
            bytes[i] = (byte) charArray[i];
        }
        byte[] digest = messageDigest.digest(bytes);
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : digest) {
            int value = b & 255;
            // Pads values below 16 with a zero so every byte gives two digits; 10 gives 0a.
            if (value < 16) {
                stringBuffer.append("0");
            }
            stringBuffer.append(Integer.toHexString(value));
        }
        return stringBuffer.toString();
    }
}
