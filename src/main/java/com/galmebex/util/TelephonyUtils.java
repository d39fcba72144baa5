/*
 * Static helpers that fetch the TelecomManager from the given Context on each call and ask it to
 * answer the ringing call or end the current one; they keep no state.
 */
package com.galmebex.util;

import android.content.Context;
import android.telecom.TelecomManager;

/**
 * Answers and ends calls through the platform's TelecomManager.
 */
public class TelephonyUtils
{
    public static void answerPhone(Context context)
    {
        TelecomManager telecomManager = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
        telecomManager.acceptRingingCall();
    }
    
    public static void hangupPhone(Context context)
    {
        TelecomManager telecomManager = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
        telecomManager.endCall();
    }
}
