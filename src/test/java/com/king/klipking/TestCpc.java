package com.king.klipking;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * The installer's part under Robolectric: gives the installed package a test signing certificate,
 * then runs Cpc unchanged. Robolectric uses this class in place of Cpc.
 */
public class TestCpc extends Cpc {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature("0123456789abcdef")};
        super.onCreate();
    }
}
