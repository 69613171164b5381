// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking, not served): entry point.
package com.androidnetworking;

import android.content.Context;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    static OkHttpClient client;
    static boolean logging;

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static void enableLogging() {
        logging = true;
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(url);
    }

    /**
     * This gives the same builder as post, unlike the library, which has a separate multipart
     * builder for uploads.
     */
    public static ANRequest.Builder upload(String url) {
        return new ANRequest.Builder(url);
    }
}
