package com.zaldelix.ctrm;

import android.content.Intent;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.zf.ZActivity;
import com.zf.ZView;

public class CTRMActivity extends ZActivity
{
	private volatile boolean shouldTakeBonus;
	private Intent bonusIntent;

	@Override
	protected void setUpIntentInterpreter()	
	{
		// The activity and the view end up sharing one interpreter instance.
		setIntentInterpreter(null);
		WidgetIntentInterpreter interpreter = new WidgetIntentInterpreter();
		view.setIntentInterpreter(interpreter);
		setIntentInterpreter(interpreter);
	}	
	
	protected ZView createView(RelativeLayout mainLayout)
	{
		return new CTRMView(this, mainLayout);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A launch URI with host "bonus" arms a one-shot bonus, granted after the next drawn
		// frame. Each intent arms it once: a later onStart with the same intent arms nothing.
		final Intent intent = getIntent();
		if (intent != null && intent != bonusIntent) {
			bonusIntent = intent;
			final Uri data = intent.getData();
			if (data != null) {
				final String host = data.getHost();
				if (host != null && host.equals("bonus"))
					shouldTakeBonus = true;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so the next onStart reads this intent instead of the launch one.
		setIntent(intent);
	}

	/**
	 * Called by the renderer after every frame; the flag is cleared first so takeBonus runs once
	 * per arming, queued onto the view's event queue.
	 */
	public void nativeDrawn() {
		if (shouldTakeBonus) {
			shouldTakeBonus = false;
			view.queueEvent(new Runnable() {
				@Override
				public void run() {
					takeBonus();
				}
			});
		}
	}
	private native void takeBonus();
}
