/*
 * Watches telephony call state for one recording activity. When the phone starts ringing, it stops
 * the recording and finishes that activity. Idle and off-hook states only log when debug logging
 * is on.
 */
package com.jalrofen.memotion;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Class to listen for incoming phone calls
 * 
 * handles activity specific call state changes, stopping record on ring
 */

final class PhoneCallListener extends PhoneStateListener {

    PhoneCallListener(ActivityAudioRecord activity) {
        super();
        this.activity = activity;
    }

    /**
     * Held for the listener's lifetime; the ringing case calls into it.
     */
    final ActivityAudioRecord activity;

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (DebugLog.debugEnabled) {
                    Log.i("memotion", "CALL_STATE_IDLE");
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (DebugLog.debugEnabled) {
                    Log.i("memotion", "CALL_STATE_OFFHOOK");
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (DebugLog.debugEnabled) {
                    Log.i("memotion", "CALL_STATE_RINGING");
                }
                // Stops the recording before finishing, so the recording is ended while the
                // activity is still alive.
                activity.stopRecording();
                activity.finish();
                break;
            default:
                break;
        }
    }
}
