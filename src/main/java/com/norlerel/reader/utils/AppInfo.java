package com.norlerel.reader.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * App and device identity: version, package, a device id, and the encrypted `info` request header.
 */
public class AppInfo {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Made on first use and kept only in memory, so each new process encrypts under a new key.
     */
    private static SecretKey infoKey;

    /** 0 if the package cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** A stable id for this device, built from its build properties. */
    public static String getDeviceId() {
        // Name-based (version 3) UUID, so every device with the same brand, model and fingerprint
        // gets the same id.
        return UUID.nameUUIDFromBytes((Build.BRAND + "/" + Build.MODEL + "/" + Build.FINGERPRINT).getBytes(UTF8)).toString();
    }

    /**
     * The `info` header: version code and package, AES-encrypted (CBC, random IV put in front of
     * the cipher text) under a key made for this process, Base64 encoded. Servers treat it as
     * opaque.
     */
    public static String getEncryptedInfo(Context context) throws IllegalBlockSizeException, InvalidKeyException,
            BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
        String plain = "versionCode=" + getVersionCode(context) + "&package=" + getPackageName(context);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getInfoKey());
        // Read after init, because the cipher picked a random 16-byte IV; decrypting needs it.
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));
        // Layout is IV then cipher text. For example, a 40-byte plain text pads to 48 bytes, so 64
        // bytes go out.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Synchronized so that two first callers cannot each make a key and encrypt under different
     * ones.
     */
    private static synchronized SecretKey getInfoKey() throws NoSuchAlgorithmException {
        if (infoKey == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            infoKey = generator.generateKey();
        }
        return infoKey;
    }
}
