/*
 * Turns telephony call-state changes into callStarted and callFinished notifications for the main
 * view and then the sound player. It also records whether a call is in progress for isCallActive.
 */
package com.zf;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zf.utils.ZLog;

/**
 * Subscribes to PhoneState events - this class might be used to react for incoming calls and interrupt current application.
 */
public class ZPhoneStateListener extends PhoneStateListener {
	private static final String TAG = "PhoneStateListener";
	/**
	 * True from ringing or off-hook until the next idle state.
	 */
	private boolean callActive = false;
	private ZView mainView;
	private ZSoundPlayer player;
	
	public ZPhoneStateListener(ZView mainView, ZSoundPlayer player) {
		this.player = player;
		this.mainView = mainView;
	}
	
    @Override
    public void onCallStateChanged(int state,String incomingNumber)
    {
            // Ringing and off-hook each send callStarted, so receivers may get it twice before one
            // callFinished; idle notifies even when no call was active.
            switch(state){

            case TelephonyManager.CALL_STATE_IDLE:
                    ZLog.i(TAG, "CALL_STATE_IDLE");
                    callActive = false;
                    mainView.callFinished();
                    player.callFinished();
                    break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                    ZLog.i(TAG, "CALL_STATE_OFFHOOK");
                    callActive = true;
                    mainView.callStarted();
                    player.callStarted();
                    break;

            case TelephonyManager.CALL_STATE_RINGING:
                    ZLog.i(TAG, "CALL_STATE_RINGING");
                    callActive = true;
                    mainView.callStarted();
                    player.callStarted();
                    break;

            default:
            	break;
            }
    }

    public boolean isCallActive() {
            return callActive;
    }
}
