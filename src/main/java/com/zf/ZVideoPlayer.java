/*
 * Starts the video activity class held in ZActivities.VIDEO_ACTIVITY from any thread by posting
 * the intent to the UI thread, with request code PLAY_VIDEO_REQUEST and no transition animation.
 */
package com.zf;

import android.app.Activity;
import android.content.Intent;

public class ZVideoPlayer {
	public final static int PLAY_VIDEO_REQUEST = 0;
	private Activity context;

	public ZVideoPlayer(Activity context) {
		this.context = context;
	}
	
	public void playVideo(final String moviePath, final boolean mute) {
		
	    context.runOnUiThread(new Runnable() {
	    	@Override
	    	public void run() {
	    		
        		Intent intent = new Intent();
            	
            	intent.setClass(context, ZActivities.VIDEO_ACTIVITY);
            	intent.putExtra("moviePath", moviePath);
            	intent.putExtra("mute", mute);
            	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            	
            	context.startActivityForResult(intent, PLAY_VIDEO_REQUEST);
	    	}
	    });
	    
	    // After posting, the calling thread blocks for 200 ms, and an interrupt is swallowed.
	    try {
			Thread.sleep(200);
		} catch (Exception e) {}
	}
}
