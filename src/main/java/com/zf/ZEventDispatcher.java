package com.zf;

import android.content.Context;

import com.zf.utils.ZLog;

/**
 * 
 * Class is responsible for sending events to native code (event id are defined natively) 
 * it might be used to send interrupt events notification to native state-machine (e.g. phone call)
 */
public class ZEventDispatcher {
	/**
	 * Static, so all instances share one pending event. addEvent overwrites any unread one, and 0
	 * marks the slot empty.
	 */
	private static int event;
	private Context context;

	public ZEventDispatcher(Context context) {
		this.context = context;
	}

	public void clearEvent() {
		ZLog.i("Event Dispatcher", "event cleared");
		ZEventDispatcher.event = 0;
	}

	public int getNextEvent(boolean clearAfterRead) {
		int result = ZEventDispatcher.event;
		ZLog.i("Event Dispatcher", "event id read: " + result);
		if (clearAfterRead)
			this.clearEvent();
		return result;
	}

	public void addEvent(int eventId) {
		ZEventDispatcher.event = eventId;
		ZLog.i("Event Dispatcher", "event added: " + eventId);
	}
}
