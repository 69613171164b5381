package com.king.klipking.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;

/**
 * Receives the SMS Retriever's SMS_RETRIEVED broadcast and passes the SMS text on as the
 * "otpMessage" broadcast (extra "message") that UserOtpVerifyActivity listens for.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) && intent.getExtras() != null) {
            String message = intent.getExtras().getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (message != null) {
                context.sendBroadcast(new Intent("otpMessage").putExtra("message", message));
            }
        }
    }
}
