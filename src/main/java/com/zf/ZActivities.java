/*
 * Bridges native code and the Android UI for one ZActivity. It shows alert and text-input dialogs
 * on the UI thread and reports each user choice to native methods by queueing the call through
 * activity.view.queueEvent. Shared show and dismiss listeners keep a concurrent set of visible
 * dialogs so hideAllPopups can close them. Every edit typed into the input popup is checked by
 * nativeShouldChangeText while the UI thread blocks on a ConditionVariable, so showTextInputPopup
 * must create that variable before shouldChangeText can run. Other helpers start activities, route
 * URLs, share text, drive the vibrator, enter full screen and send a blocking POST.
 */
package com.zf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zf.utils.ZLog;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZActivities {

	public final static String ASSERTION_TEXT = "ASSERTION_TEXT";

	public final static Class<?> VIDEO_ACTIVITY = ZVideoActivity.class ;
	/**
	 * Values for the type argument of showTextInputPopup. POPUP_NORMAL and POPUP_UNCANCELABLE both
	 * get the default text keyboard, and only POPUP_UNCANCELABLE turns off back and outside-touch
	 * cancelling.
	 */
	public final static int POPUP_NORMAL = 0;
	public final static int POPUP_UNCANCELABLE = 1;
	public final static int POPUP_PHONE_INPUT = 2;
	public final static int POPUP_EMAIL_INPUT = 3;

	protected ZActivity activity;

	// shouldChangeText
	private boolean textAccepted = false;
	/**
	 * Created lazily by showTextInputPopup and reused by later popups. shouldChangeText needs it
	 * to exist already.
	 */
	private ConditionVariable mCondition = null;

	// holds all visible AlertDialogs
	private Set<AlertDialog> dialogs = Collections
			.newSetFromMap(new ConcurrentHashMap<AlertDialog, Boolean>());

	/**
	 * A dialog leaves the set only here, so any dismissal keeps the set in step. onDialogDismiss
	 * is called only from KitKat on, the same versions where makeFullScreen sets the immersive
	 * flags.
	 */
	DialogInterface.OnDismissListener dismissListener=new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			dialogs.remove(dialog);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				activity.onDialogDismiss();
			}
		}
	};

	/**
	 * A dialog joins the set only once it is actually shown. A popup still queued on the UI thread
	 * is not in the set, so hideAllPopups will not catch it.
	 */
	DialogInterface.OnShowListener showListener=new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			dialogs.add((AlertDialog) dialog);
		}
	};

	public ZActivities(Activity activity) {
		this.activity = (ZActivity) activity;
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	public static Runnable makeFullScreen(final Activity activity) {
		Runnable immersiveRunnable = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			int uiOptions = activity.getWindow().getDecorView()
					.getSystemUiVisibility();
			int newUiOptions = uiOptions;
			newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
				newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			}

			final int uiFlags = newUiOptions;
			immersiveRunnable = new Runnable() {
				@Override
				public void run() {
					activity.getWindow().getDecorView()
							.setSystemUiVisibility(uiFlags);
				}
			};

			immersiveRunnable.run();
		} else {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// When the system bars come back, visibility reads 0 and the flags are applied again. On
		// Honeycomb up to Jelly Bean the runnable is null, so the listener does nothing there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final Runnable finalImmersiveRunnable = immersiveRunnable;
			activity.getWindow()
					.getDecorView()
					.setOnSystemUiVisibilityChangeListener(
							new OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(
										int visibility) {
									if (visibility == 0
											&& finalImmersiveRunnable != null) {
										finalImmersiveRunnable.run();
									}
								}
							});
		}

		return immersiveRunnable;
	}

	public void start(final Class<?> startme) {
		// Startup errors, such as an activity that does not resolve, are only printed.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					activity.startActivity(new Intent(activity, startme));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static SharedPreferences getSharedPreferences(Activity activity,
			String name, int mode) {
		return activity.getSharedPreferences(name, mode);
	}

	public SharedPreferences getSharedPreferences(String name, int mode) {
		return activity.getSharedPreferences(name, mode);
	}

	public void startBrightcove() {
	}

	@SuppressLint("NewApi")
	private static AlertDialog.Builder newAlertDialogBuilder(ZActivity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return new AlertDialog.Builder(activity);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new AlertDialog.Builder(activity,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		} else {
			return new AlertDialog.Builder(activity,
					AlertDialog.THEME_HOLO_DARK);
		}
	}

	/**
	 * OK reports true and back or an outside touch reports false, both to
	 * systemOKCancelPopupFinished. A dialog closed by hideAllPopups fires neither listener,
	 * because dismiss does not cancel, so native code gets no answer for it.
	 */
	public void showPopup(final String title, final String description) {

		final Runnable showPopup=new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alert = newAlertDialogBuilder(activity);

					alert.setTitle(title);
					alert.setMessage(description);

					alert.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									activity.view.queueEvent(new Runnable() {
										@Override
										public void run() {
											systemOKCancelPopupFinished(true);
										}
									});
								}
							});

					alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							activity.view.queueEvent(new Runnable() {
								@Override
								public void run() {
									systemOKCancelPopupFinished(false);
								}
							});
						}
					});


					AlertDialog dialog=alert.create();
					dialog.setOnShowListener(showListener);
					dialog.setOnDismissListener(dismissListener);
					dialog.show();
				}
			};
		activity.runOnUiThread(showPopup);
	}

	public void showOKCancelPopup(final String title,final String description,final String ok,final String cancel) {

		final Runnable showPopup=new Runnable() {
			public void run(){
				AlertDialog.Builder alert = newAlertDialogBuilder(activity);

				alert.setTitle(title);
				alert.setMessage(description);

				alert.setPositiveButton(ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							activity.view.queueEvent(new Runnable() {
								@Override
								public void run() {
									systemOKCancelPopupFinished(true);
								}
							});
						}
					 });

				alert.setNegativeButton( cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							activity.view.queueEvent(new Runnable() {
								@Override
								public void run() {
									systemOKCancelPopupFinished(false);
								}
							});
						}
					});

				// Back or a touch outside counts as Cancel.
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.view.queueEvent(new Runnable() {
							@Override
							public void run() {
								systemOKCancelPopupFinished(false);
							}
						});
					}
				});

				AlertDialog dialog=alert.create();
				dialog.setOnShowListener(showListener);
			    dialog.setOnDismissListener(dismissListener);
			    dialog.show();
			}
		};
		activity.runOnUiThread(showPopup);
	}

	/**
	 * OK passes the typed text to systemTextPopupFinished. The optional cancel button calls
	 * systemTextPopupCancelled, while back or an outside touch calls the separate
	 * systemPopupCanceled.
	 */
	public void showTextInputPopup(final String title,final String hint,final String description,final int type,final String okButtonStr,final String cancelButtonStr) {
		final Runnable showPopup=new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder alert = newAlertDialogBuilder(activity);
				alert.setTitle(title);
				if( description != null && !description.isEmpty() ){
					alert.setMessage(description);
				}

				final EditText input = new EditText(activity);
				if( hint != null ){
					input.setHint(hint);
				}
				switch(type){
					case ZActivities.POPUP_EMAIL_INPUT: {
						input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						break;
					}
					case ZActivities.POPUP_PHONE_INPUT: {
						input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_PHONE);
						break;
					}
					default: {
						input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
						break;
					}
				}
				input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				input.setMaxLines(1);

				alert.setView(input);

				if(type == POPUP_UNCANCELABLE) {
					alert.setCancelable(false);
				}

				if(mCondition == null) {
					mCondition = new ConditionVariable();
				}

				// Returning null keeps the edit, and returning the replaced range of dst undoes
				// it. For example, typing "x" at the end of "abc" asks shouldChangeText("abc",
				// "x", 3, 0), and on false it returns dst.subSequence(3, 3), which is empty, so
				// nothing is inserted.
				InputFilter filter = new InputFilter() {
					public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
						String replacement = src.subSequence(start, end).toString() ;
						boolean shouldChange = shouldChangeText(dst.toString(),replacement,dstart,dend - dstart);
						return shouldChange ? null :  dst.subSequence(dstart, dend);
					}
				};

				input.setFilters(new InputFilter[] { filter });

				// A null label falls back to "Ok". A null cancel label leaves out the negative
				// button entirely.
				alert.setPositiveButton(okButtonStr == null ? "Ok" : okButtonStr,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						final Editable value = input.getText();
						final String text = value.toString();
						ZLog.i("ZActivities",text);
						activity.view.queueEvent(new Runnable() {
							@Override
							public void run() {
								systemTextPopupFinished(text);
							}
						});
					}
					});
				if( cancelButtonStr!=  null) {
					alert.setNegativeButton(cancelButtonStr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									activity.view.queueEvent(new Runnable() {
										@Override
										public void run() {
											systemTextPopupCancelled();
										}
									});
								}
							});
					}

				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						ZLog.i("ZActivities", "OnCancel");
						activity.view.queueEvent(new Runnable() {
							@Override
							public void run() {
								systemPopupCanceled();
							}
						});
					}
				});
				AlertDialog dialog=alert.create();
				dialog.setOnShowListener(showListener);
				dialog.setOnDismissListener(dismissListener);
				dialog.show();

			}
		};

		activity.runOnUiThread(showPopup);
	}


	/**
	 * Snapshots and clears the set before dismissing. Each dismiss fires dismissListener, which
	 * removes from the live set, so the loop does not walk the set it is changing.
	 */
	public void hideAllPopups() {
		final Set<AlertDialog> tmp=new HashSet<AlertDialog>();
		tmp.addAll(dialogs);
		dialogs.clear();
		for (AlertDialog dialog:tmp) {
			dialog.dismiss();
		}

	}

	public void exit() {
		activity.finish();
	}

	/**
	 * This dialog is built without the shared listeners, so hideAllPopups never dismisses it, and
	 * its button does not call native code.
	 */
	public void showAssert(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dlg = new AlertDialog.Builder(activity)
						.setCancelable(true).setTitle("Assertion Failed!")
						.setMessage(text).setPositiveButton("Ok", null)
						.create();
				dlg.show();
			}
		});
	}

	/**
	 * A null subject or text simply leaves that extra out. The title labels the system chooser.
	 */
	public void share(String title, String subject, String text) {
		final Intent sendintent = new Intent(android.content.Intent.ACTION_SEND);

		sendintent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendintent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		sendintent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		sendintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		if (subject != null) {
			sendintent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		}

		if (text != null) {
			sendintent.putExtra(Intent.EXTRA_TEXT, text);
		}

		sendintent.setType("text/plain");

		activity.startActivity(Intent.createChooser(sendintent, title));
	}

	/**
	 * Matches exact process names. Any failure, including a null process list, ends up as false.
	 */
	public boolean isRunning(String process) {
		try {
			ActivityManager am = (ActivityManager) activity
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procInfos = am
					.getRunningAppProcesses();

			for (int i = 0; i < procInfos.size(); i++) {
				if (procInfos.get(i).processName.equals(process)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * True when at least one activity can take the intent with MATCH_DEFAULT_ONLY.
	 */
	public boolean isCallable(Intent intent) {
		List<ResolveInfo> list = activity.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}

	final String OPENURL_TAG = "OPENURL";

	final Pattern facebookPattern = Pattern
			.compile("(https?)://(www\\.)?facebook.com/([\\d]*)($|/)");
	final Pattern youtubePattern = Pattern
			.compile("(https?)://(www\\.)?youtube.com/watch\\?v=([\\w-]{11})\\.*");
	
	final Pattern viberPattern = Pattern
		.compile("(viber?)://.*");

	final String intentPrefix = "intent://";

	public void openUrl(String path) {
		try {
			Matcher facebookMatcher = facebookPattern.matcher(path);
			Matcher youtubeMatcher = youtubePattern.matcher(path);
			Matcher viberMatcher = viberPattern.matcher(path);

			Intent intent = null;

			if (facebookMatcher.find()) {
				final String facebookURL = "fb://page/"
						+ facebookMatcher.group(3);

				final Intent fbintent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(facebookURL));
				// The app link is used only when it resolves and the named process is running.
				// Otherwise the web URL opens as a plain VIEW.
				if (isCallable(fbintent) && isRunning("com.facebook.katana")) {
					intent = fbintent;
				}
			} else if (youtubeMatcher.find()) {
				// YouTube links are opened with the default VIEW intent below
			} else if (viberMatcher.find()) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else if (path.startsWith(intentPrefix)) {
				intent=new Intent();
				if (path.indexOf('?') < 0) {
					path += "?"; // no query: the action alone, with no extras
				}
				int questionIndex = path.indexOf('?');
				String action = path.substring(intentPrefix.length(), questionIndex);
				intent.setAction(action);
				for (String param : path.substring(questionIndex + 1).split("&")) {
					String[] kv = param.split("=");
					if (kv.length == 2) {
						intent.putExtra(kv[0], kv[1]);
					}
				}
			} else if (path.startsWith("file:///android_asset")) {
				// Asset pages open in WebViewActivity and return early, so they skip the callable
				// check.
				WebViewActivity.start(activity, path);
				return;
			}

			if (intent == null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
			}

			if (isCallable(intent)) {
				activity.startActivity(intent);	
			} else {
				ZLog.i(OPENURL_TAG, "Url " + path + " is not callable");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ZLog.i(OPENURL_TAG, "Exception: " + path);
		}
	}

	/**
	 * The recipient goes into a mailto URI, and the chooser has no title. Errors are printed and
	 * logged with both arguments.
	 */
	public void openMailComposer(String recipient, String subject) {
		try {
			final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
			        "mailto",recipient, null));

			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

			activity.startActivity(Intent.createChooser(emailIntent, null));
		} catch (Exception e) {
			e.printStackTrace();
			ZLog.i(OPENURL_TAG, "openMailComposer failure: " + recipient + ", " + subject);
		}
	}

	public void enableVibrator() {
		Vibrator v=(Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for Integer.MAX_VALUE milliseconds, which is in effect until disableVibrator
		// cancels it.
		v.vibrate(Integer.MAX_VALUE);
	}

	public void disableVibrator() {
		Vibrator v=(Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		v.cancel();
	}

	/**
	 * Runs synchronously on the calling thread. Opening the response sends the buffered request;
	 * its body is not read. Android throws for network use on the main thread, and that, like
	 * every error here, is only printed.
	 */
	public void sendPostRequest(final String url,final String contentType, byte[] body) {
			try {
				URL urlAddr=new URL(url);
				URLConnection connection=urlAddr.openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out=null;
				// A failed write is only printed, and the method still goes on to open the
				// response.
				try {
					out=connection.getOutputStream();
					out.write(body);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out!=null) {
						try {
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				connection.getInputStream().close();
			} catch  (Exception e) {
				e.printStackTrace();
			}

	}

	/**
	 * Runs on the UI thread from the input filter. It resets the result, queues
	 * nativeShouldChangeText through activity.view.queueEvent, and blocks until that runnable
	 * opens the condition. Closing the condition first makes block wait for this call's answer
	 * rather than return at once from a previous open.
	 */
	public boolean shouldChangeText(final String text,final String replacement,final int start,final int count) {
		textAccepted = false;
		mCondition.close();
		activity.view.queueEvent(new Runnable() {
			@Override
			public void run() {
				textAccepted = nativeShouldChangeText(text, replacement, start, count);
				mCondition.open();
			}
		});

		mCondition.block();
		return textAccepted;
	}

	/** NATIVE FUNCTIONS **/

	native void systemOKCancelPopupFinished(boolean isOk);

	native void systemPopupCanceled();

	native void systemTextPopupFinished(String text);

	native void systemTextPopupCancelled();

	/**
	 * Reached only through the runnable that shouldChangeText queues, and its result decides
	 * whether the edit stays.
	 */
	native boolean nativeShouldChangeText(String text, String replacement, int start, int count);
}
