/*
 * Plays, full-screen, a video bundled as a raw resource named by the "moviePath" intent extra,
 * with sound optional through the "mute" extra. It closes itself when playback completes, on any
 * touch or on Back. Immersive mode comes from a runnable returned by ZActivities.makeFullScreen,
 * which is applied again whenever the system bars reappear or the window regains focus.
 */
package com.zf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.zaldelix.ctrm.R;

public class ZVideoActivity extends Activity implements
	      MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnTouchListener {
	    private VideoView videoView;
	    
	    private boolean mute;
	    
	    private Runnable immersiveRunnable = null;
	    
	    @SuppressLint({ "InlinedApi", "NewApi" })
		private void setFullScreen(){
			// The runnable is kept so it can be reapplied later; both places that use it skip it
			// when it is null.
			immersiveRunnable = ZActivities.makeFullScreen(this);
		}
	 
	    @Override
	    public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// requestWindowFeature must be called before setContentView, which happens further
			// down.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setFullScreen();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// A visibility of 0 means the system bars have come back, so the
						// full-screen state is applied again.
						if (visibility == 0 && immersiveRunnable != null) {
							immersiveRunnable.run();
						}
					}
				});
			}
	 
	        View view = View.inflate(this, R.layout.video_view, null);
	        videoView = (VideoView) view.findViewById(R.id.video_player);
	        videoView.setOnCompletionListener(this);
	        videoView.setOnTouchListener(this);
	        videoView.setOnPreparedListener(this);
	        videoView.requestFocus();
	        
	        setContentView(view);
	        
			mute = getIntent().getBooleanExtra("mute", false);
		    
			// "moviePath" must be present, because a missing extra makes lastIndexOf below throw.
			String vidName = getIntent().getStringExtra("moviePath");
		    
		    // strip the file extension, if any
		    int extensionIndex = vidName.lastIndexOf('.');
		    // Raw resources are addressed without an extension, so "intro.mp4" becomes "intro" and
		    // resolves to raw/intro.
		    if (extensionIndex >= 0)
		        vidName = vidName.substring(0, extensionIndex);
		    
		    Uri vid = Uri.parse("android.resource://" + getPackageName() + "/raw/"+vidName);
	        videoView.setVideoURI(vid);
	        videoView.start();
	    }
	 
	    @Override
	    public void onPause() {
	        videoView.pause();
	        super.onPause();
	    }
	    
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	// Restarts playback after onPause has paused it.
	    	videoView.start();
	    }
	 
	    @Override
	    public boolean onSearchRequested() {
	        return false;
	    }
	 
	    @Override
	    public void onCompletion(MediaPlayer mediaPlayer) {
	    	finish();
	    }
	 
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	finish();
	        return true;
	    }
	 
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean retVal;
	        
	        switch(keyCode){
	        // Back ends playback at once and consumes the key; every other key gets the default
	        // handling.
	        case KeyEvent.KEYCODE_BACK:
	        	finish();
	        	retVal = true;
	            break;
	        default:
	           retVal = super.onKeyDown(keyCode, event);
	           break;
	        }
	        return retVal;
	    }

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			// The volume is set here because the MediaPlayer is only handed over once it is
			// prepared.
			if(mute)
				mediaPlayer.setVolume(0, 0);
		}
		
		public static native void nativePlaybackFinished();

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			if (hasFocus && immersiveRunnable != null) {
	            immersiveRunnable.run();
	        }
		}

	}
