/*
 * Replacement for the timer of the monetization library that the trial wrapper was written
 * against; no registry serves that library. Written from its callers (UnlockService): it ticks on
 * the given Handler and reports the time it has run in all, summed over every run.
 */
package com.ifree.monetize.util;

import android.os.Handler;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Timer {
	public interface TimerListener {
		void onTimer(long millis, boolean isComplete);
	}

	private final Handler handler;
	private final List<TimerListener> listeners = new CopyOnWriteArrayList<TimerListener>();
	private long intervalMillis;
	private long timeoutMillis;
	/** Time run before the current run began. */
	private long runMillis = 0;
	/** Uptime at which the current run began, or -1 while stopped. */
	private long startedAt = -1;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long millis = getMillis();
			for (TimerListener listener : listeners) {
				listener.onTimer(millis, millis >= timeoutMillis);
			}
			synchronized (Timer.this) {
				if (startedAt >= 0) {
					handler.postDelayed(tick, intervalMillis);
				}
			}
		}
	};

	public Timer(Handler handler) {
		this.handler = handler;
	}

	public void setIntervalMillis(long intervalMillis) {
		this.intervalMillis = intervalMillis;
	}

	public void setTimeoutMillis(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	public void addTimerListener(TimerListener listener) {
		listeners.add(listener);
	}

	public void removeTimerListener(TimerListener listener) {
		listeners.remove(listener);
	}

	public synchronized void run() {
		if (startedAt >= 0) {
			return;
		}
		startedAt = SystemClock.uptimeMillis();
		handler.postDelayed(tick, intervalMillis);
	}

	public synchronized void stop() {
		if (startedAt < 0) {
			return;
		}
		handler.removeCallbacks(tick);
		runMillis += SystemClock.uptimeMillis() - startedAt;
		startedAt = -1;
	}

	private synchronized long getMillis() {
		return runMillis + (startedAt >= 0 ? SystemClock.uptimeMillis() - startedAt : 0);
	}
}
