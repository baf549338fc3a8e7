/*
 * Uncaught-exception handler that lets code register recovery callbacks by keyword. When a thread
 * dies, it logs the failure and scans the stack trace from the top. It runs the first Deadable
 * whose keyword appears in a frame's class name or method name.
 */
package com.zf;

import com.zf.utils.ZLog;

import java.util.Map;
import java.util.TreeMap;

public class ZDeadThreadController implements  Thread.UncaughtExceptionHandler {
	static final String TAG = "ZDeadThreadController";
	public interface Deadable {
		public void dead();
	}
	
	public Map<String, Deadable> deadables = new TreeMap<String, Deadable>();
	
	public void setDeadable(String catchKeyWord, Deadable deadable) {
		deadables.put(catchKeyWord, deadable);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ZLog.i(TAG, "Thread "+thread.getName()+" died, exception was: ");
		ex.printStackTrace();
		ZLog.i(TAG, "Trying to handling exception");
		StackTraceElement[] stack = ex.getStackTrace();
		// Frames are checked in order, and for each frame the keywords are tried in sorted TreeMap
		// order. At most one callback runs, and with no match the handler returns after logging.
		for (StackTraceElement e: stack) {
			for (String catchKeyWord:deadables.keySet()) {
				if (e.getClassName().contains(catchKeyWord) || e.getMethodName().contains(catchKeyWord)) {
					ZLog.i(TAG, "Handle found! I hope, we will not die!");
					deadables.get(catchKeyWord).dead();
					return;
				}
			}
		}
	}

}
