/*
 * getAppSignatures reads this package's signing certificates from the PackageManager and passes
 * each one, together with the package name, to hash. A failed package lookup or a missing SHA-256
 * gives fewer entries, or none, instead of throwing.
 */
package com.king.klipking.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the app hash the SMS Retriever expects at the end of the OTP SMS.
 */
public class AppSignatureHelper extends ContextWrapper {

    private static final String TAG = AppSignatureHelper.class.getSimpleName();

    /**
     * Any Context can be wrapped; getPackageName and getPackageManager are answered by that
     * context.
     */
    public AppSignatureHelper(Context context) {
        super(context);
    }

    // One 11-character hash for each signing certificate of this package.
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                String hash = hash(packageName, signature.toCharsString());
                // hash returns null only when SHA-256 is unavailable; such certificates are
                // skipped, so the list can be empty.
                if (hash != null) {
                    appCodes.add(hash);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup the method still returns the list, which is empty at that point
            // rather than null.
            Log.e(TAG, "Unable to find package to obtain hash.", e);
        }
        return appCodes;
    }

    // base64 of the first 9 bytes of SHA-256("packageName signature"), first 11 characters.
    private static String hash(String packageName, String signature) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // The package name and certificate are joined with one space and encoded as UTF-8, so
            // the same input gives the same bytes on every device.
            messageDigest.update((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
            // 9 bytes are 72 bits, which encode to exactly 12 base64 characters (9 / 3 × 4).
            // NO_PADDING and NO_WRAP keep "=" and line breaks out, and substring then keeps the
            // first 11 characters.
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, 9);
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64Hash.substring(0, 11);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "hash:NoSuchAlgorithm", e);
        }
        return null;
    }
}
