/*
 * Listens for phone call-state changes and stops the owning fragment's audio when the phone starts
 * ringing; the idle and off-hook states are only logged. VisualiseFragment registers it for
 * call-state events and unregisters it in onDestroy.
 */
package com.jalrofen.memotion;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

final class PlaybackCallListener extends PhoneStateListener {
	
	final VisualiseFragment fragment;
	
	PlaybackCallListener(VisualiseFragment fragment) {
		super();
		this.fragment = fragment;
    }
	
	@Override
	public void onCallStateChanged(final int state, final String incomingNumber) {		
		super.onCallStateChanged(state, incomingNumber);     
        switch (state) {
	        case TelephonyManager.CALL_STATE_IDLE:
	        	if (DebugLog.debugEnabled) Log.i("memotion", "CALL_STATE_IDLE");
	        	break;
	        case TelephonyManager.CALL_STATE_OFFHOOK:
	        	if (DebugLog.debugEnabled) Log.i("memotion", "CALL_STATE_OFFHOOK");
	            break;
	        case TelephonyManager.CALL_STATE_RINGING:
	        	if (DebugLog.debugEnabled) Log.i("memotion", "CALL_STATE_RINGING");
	        	// This only stops playback; nothing here restarts it when the call ends.
	        	fragment.stopPlayback();
	            break;
        }
    }

}
