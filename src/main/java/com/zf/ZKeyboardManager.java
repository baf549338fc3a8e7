/*
 * Connects native text-input instances, each keyed by a native pointer, to hidden EditText views
 * so the soft keyboard can edit them. instanceCreated must come first for a pointer: the other
 * per-pointer methods look it up in nativeInstances, and an unknown pointer yields null and a
 * NullPointerException. View work is posted to the UI thread. Edits flow back the other way: the
 * EditText's filter and watcher queue native callbacks on the GL thread and block the UI thread
 * until each returns, so native code rules on each change synchronously.
 */
package com.zf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.ConditionVariable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zf.utils.ZLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ZKeyboardManager {
	private final static String TAG = "KeyboardManager";
	protected Activity activity;
	protected GLSurfaceView view;
	private RelativeLayout layout;
	/**
	 * Concurrent map because entries are added from the calling thread and removed on the UI
	 * thread.
	 */
	private Map<Long, NativeInstance> nativeInstances = new ConcurrentHashMap<Long, NativeInstance>();
	
	ZKeyboardManager(Activity activity, GLSurfaceView view, RelativeLayout layout) {
		this.activity = activity;
		this.view = view;
		this.layout = layout;
		
		// Keeps the keyboard from opening automatically when the window gains focus; showKeyboard
		// opens it explicitly.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void instanceCreated(final long ptr) {
		ZLog.i(TAG, "ZKeyboardManager instanceCreated gl");
		final NativeInstance inst = new NativeInstance(ptr);
		nativeInstances.put(ptr, inst);
	}
	
	public void instanceDestroyed(final long ptr) {
		ZLog.i(TAG, "ZKeyboardManager instanceDestroyed gl");
		final NativeInstance inst = nativeInstances.get(ptr);
		// nativePtr is zeroed at once, so callbacks that run from now on pass 0 to native code;
		// the view and map entry are removed later on the UI thread.
		inst.onInstanceDestroyed();
		
		Runnable removeTextView = new Runnable() {
			public void run() {
				ZLog.i(TAG, "ZKeyboardManager instanceDestroyed ui");
				layout.removeView(inst.txt);
				nativeInstances.remove(ptr);
			}
		};
		activity.runOnUiThread(removeTextView);
	}
	
	/* Focuses the instance's hidden text field and shows the soft keyboard for it. */
	public void showKeyboard(long ptr) {
		final NativeInstance inst = nativeInstances.get(ptr);
		Runnable show = new Runnable() {
			public void run() {
				inst.txt.requestFocus();
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inst.txt, 0);
			}
		};
		activity.runOnUiThread(show);
	}
	
	public void hideKeyboard(long ptr) {
		final NativeInstance inst = nativeInstances.get(ptr);
		Runnable hide = new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inst.txt.getWindowToken(), 0);
			}
		};
		activity.runOnUiThread(hide);
	}
	
	public void setText(long ptr, String text) {
		NativeInstance inst = nativeInstances.get(ptr);
		inst.setText(text);
	}
	
	public void clear(long ptr) {
		NativeInstance inst = nativeInstances.get(ptr);
		inst.clear();
	}
	
	/**
	 * The plain-text clip uses the text as its own label; devices before Honeycomb use the older
	 * text ClipboardManager.
	 */
	@SuppressLint("NewApi")
	public void copyToClipboard(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int sdk = Build.VERSION.SDK_INT;
				if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(text, text);
					clipboard.setPrimaryClip(clip);
				} else {
					@SuppressWarnings("deprecation")
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
					clipboard.setText(text);
				}
			}
		});
	}
	
	private class NativeInstance {
		public EditText txt;
		private volatile long nativePtr;
		/**
		 * Shared by the three native callbacks; all are invoked from the EditText on the UI
		 * thread, which blocks in each, so only one wait is in progress at a time.
		 */
		private ConditionVariable localCondition;
		private volatile boolean textAccepted; // result of the last nativeShouldChangeText call
		
		public NativeInstance(long ptr) {
			nativePtr = ptr;
			localCondition = new ConditionVariable();
			// init is posted to the UI thread, so txt is null until it runs; later runnables for
			// this instance posted from the same thread run after it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					init();
				}
			});
		}
		
		private void init() {
			ZLog.i(TAG, "ZKeyboardManager instanceCreated ui");
			txt = new EditText(activity);
			// MULTI_LINE lets Enter insert a newline, which the filter below treats as return.
			txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			txt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			txt.setFocusable(true);
			txt.setFocusableInTouchMode(true);
			InputFilter filter = new InputFilter() {
			    // Returning null keeps the inserted text; returning dest's replaced span keeps the
			    // old text, dropping the edit. E.g. typing a at index 3 with no selection asks
			    // shouldChangeText(a, 3, 0); if refused, dest 3..3 is empty and nothing is
			    // inserted. Text set through setText and clear passes through here too.
			    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			        CharSequence res;
			    	String sourceString = source.toString();
			    	// Any newline in the inserted text, even inside a paste, reports return to
			    	// native code and rejects the whole insertion.
			    	if (sourceString.contains("\n")) { // return from the keyboard
			    		returnPressed();
			    		res = dest.subSequence(dstart, dend);
			    	} else if (shouldChangeText(sourceString.substring(start, end), dstart, dend - dstart)) {
			    		res = null;
			    	} else {
			    		res = dest.subSequence(dstart, dend);
			    	}

			    	return res;
			    }
			};
			InputFilter[] filters = { filter };
			txt.setFilters(filters);
			
			txt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					textChanged(s.toString());
				}
			});
			// A 0x0 view pushed off-screen, with transparent text and no cursor, stays invisible
			// yet can still take focus and keyboard input.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.setMargins(-1000, -1000, 0, 0); //hide textedit out of view
			layout.addView(txt, lp);
			
			txt.setBackgroundColor(Color.TRANSPARENT);
			txt.setCursorVisible(false);
			txt.setTextColor(Color.TRANSPARENT);
		}
		
		public void setText(final String text) {
			Runnable setTextField = new Runnable() {
				public void run() {
					txt.setText(text);
					txt.setSelection(text.length());
				}
			};
			activity.runOnUiThread(setTextField);
		}
		
		public void clear() {
			Runnable clearTextField = new Runnable() {
				public void run() {
					txt.setText("");
				}
			};
			activity.runOnUiThread(clearTextField);
		}

		/**
		 * The condition is closed before queueing so block waits for this request's open;
		 * textAccepted is volatile so the GL thread's answer is seen here.
		 */
		public boolean shouldChangeText(final String text, final int pos, final int length) {
			localCondition.close();
			view.queueEvent(new Runnable() {
				public void run() {
					textAccepted = nativeShouldChangeText(nativePtr, text, pos, length);
					localCondition.open();
				}
			});
			localCondition.block();
			return textAccepted;
		}
		
		/**
		 * Same close, queue and block handshake as shouldChangeText, with no result.
		 */
		public void textChanged(final String text) {
			localCondition.close();
			view.queueEvent(new Runnable() {
				public void run() {
					nativeTextChanged(nativePtr, text);
					localCondition.open();
				}
			});
			localCondition.block();
		}
		
		public void returnPressed() {
			localCondition.close();
			view.queueEvent(new Runnable() {
				public void run() {
					nativeReturnPressed(nativePtr);
					localCondition.open();
				}
			});
			localCondition.block();
		}
		
		public void onInstanceDestroyed() {
			// Only marks the instance; the EditText and map entry are removed by
			// instanceDestroyed.
			nativePtr = 0;
		}
	}
	
	protected native boolean nativeShouldChangeText(long ptr, String text, int pos, int length);
	protected native void nativeTextChanged(long ptr, String text);
	protected native void nativeReturnPressed(long ptr);
}
