/*
 * Builds an on-screen debug panel inside the given layout and wires its controls to the renderer.
 * Picking a preset, typing a width and height, or pressing reset each queues a native resolution
 * change through zview.queueEvent. The width and height fields are also where updateValues writes,
 * so updates made by the code re-enter the same text watcher. A typed frame rate goes straight to
 * renderer.setFps, and a timer refreshes native and Java heap figures once a second while the
 * panel is visible.
 */
package com.zf;

import android.app.Activity;
import android.os.Debug;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldelix.ctrm.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ZDebugView {
	protected ZView zview;
	protected TextView twidth;
	protected TextView theight;
	/**
	 * Inflated panel root; its visibility also decides whether the heap refresh runs.
	 */
	protected View debugview = null;
	protected ZRenderer zrenderer;
	
	public ZDebugView(final Activity context, RelativeLayout layout, final ZView view, final ZRenderer renderer) {
		zview = view;
		zrenderer = renderer;
		
		//debug view
		debugview = View.inflate(context, R.layout.debug_view, null);
		layout.addView(debugview);

		// Device name, OS version and Android ID are read once here and never refreshed.
		ZSystemInfo sysInfo = (ZSystemInfo)renderer.jniManager.get(ZView.SystemInfoJNIKey);
		
		TextView deviceName = ((TextView) debugview.findViewById(R.id.infoDeviceNameValue));
		deviceName.setText(sysInfo.getDeviceManufacturer() + " " + sysInfo.getModel());
		
		TextView androidVersion = ((TextView) debugview.findViewById(R.id.infoAndroidVersionValue));
		androidVersion.setText(sysInfo.getOSVersionAsString());
		
		TextView androidID = ((TextView) debugview.findViewById(R.id.infoAndroidIDValue));
		androidID.setText(sysInfo.getAndroidId());
		
		Spinner spinner = (Spinner) debugview.findViewById(R.id.resolutions);
		// Emulation is queued first, then the size is written into the fields, and each setText
		// fires the shared watcher. E.g. choosing 480x800 while the fields hold 240x320 queues
		// 480x800, then 480x320 after the width is written, then 480x800 again after the height.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				DebugDeviceResolution deviceResolution = (DebugDeviceResolution) parent.getItemAtPosition(pos);
				emulateResolution(deviceResolution.width, deviceResolution.height);
				updateValues(deviceResolution.width, deviceResolution.height);
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Application of the Array to the Spinner
		ArrayAdapter<DebugDeviceResolution> spinnerArrayAdapter = new ArrayAdapter<DebugDeviceResolution>(context, android.R.layout.simple_spinner_item, new DebugDeviceResolution[]{
			new DebugDeviceResolution("THIS DEVICE", renderer.width, renderer.height),
			new DebugDeviceResolution("Small", 240, 320),
			new DebugDeviceResolution("Small Long", 240, 400),
			new DebugDeviceResolution("iPhone 3G", 320, 480),
			new DebugDeviceResolution("Phone 2012", 480, 800),
			new DebugDeviceResolution("Phone 2012", 480, 854),
			new DebugDeviceResolution("-test quad LQ, r=1.25", 640, 800),
			new DebugDeviceResolution("Motorola RAZR", 540, 960),
			new DebugDeviceResolution("iPhone 4S", 640, 960),
			new DebugDeviceResolution("-test tall HQ, r=2.1 (Acer)", 480, 1024),
			new DebugDeviceResolution("Tablet 2011", 600, 1024),
			new DebugDeviceResolution("Tablet 2011", 720, 1024),
			new DebugDeviceResolution("iPad", 768, 1024),
			new DebugDeviceResolution("iPhone 5", 640, 1136),
			new DebugDeviceResolution("Phone 2013", 720, 1280),
			new DebugDeviceResolution("Phone 2013", 768, 1280),
			new DebugDeviceResolution("HD", 800, 1280),
			new DebugDeviceResolution("Tablet 2012", 768, 1366),
			new DebugDeviceResolution("Tablet 2012", 800, 1366),
			new DebugDeviceResolution("Nook HD", 900, 1440),
			new DebugDeviceResolution("FULL HD", 1080, 1920),
			new DebugDeviceResolution("Amazon Kindle 9", 1280, 1920),
			new DebugDeviceResolution("iPad Retina", 1536, 2048),
			new DebugDeviceResolution("NEXUS 10", 1600, 2560)
		});
		// Entries are shown through toString, height first, e.g. (800x480) - Phone 2012. The first
		// entry holds renderer.width and renderer.height as they were at construction time, not at
		// selection time.
		spinner.setAdapter(spinnerArrayAdapter);
		
		Button reset = ((Button) debugview.findViewById(R.id.reset));
		// Writing the device size into the fields triggers the watcher's emulate requests, and
		// resetResolution is queued after them.
		reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateValues(renderer.width, renderer.height);
				resetResolution();
			}
		});
		
		// One watcher serves both fields and rereads both of them instead of using s. Empty or
		// non-numeric text throws NumberFormatException and is ignored, as is a zero or negative
		// side, so a half-typed value never reaches native code.
		TextWatcher watcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int width;
				int height;
				try {
					width = Integer.parseInt(twidth.getText().toString());
					height = Integer.parseInt(theight.getText().toString());
					
					if (width <= 0 || height <= 0) {
						return;
					}
				} catch (Exception e) {
					return;
				}
				
				emulateResolution(width, height);
			}
			
			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		};
		twidth = ((TextView) debugview.findViewById(R.id.width));
		twidth.addTextChangedListener(watcher);

		theight = ((TextView) debugview.findViewById(R.id.height));
		theight.addTextChangedListener(watcher);
		
		TextView tfps = ((TextView) debugview.findViewById(R.id.fps));
		// Text that is not a positive integer is ignored and the renderer keeps its previous rate.
		tfps.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					int fps = Integer.parseInt(s.toString());
					
					if (fps <= 0) {
						return;
					}
					
					renderer.setFps(fps);
				} catch (Exception e) {
					return;
				}
			}
			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		});
		
		final TextView tnativeHeap = ((TextView) debugview.findViewById(R.id.nativeHeapValue));
		final TextView tjvmHeap = ((TextView) debugview.findViewById(R.id.jvmHeapValue));
		
		final Debug.MemoryInfo meminfo = new Debug.MemoryInfo();
		final Runnable updateHeapsRunnable = new Runnable() {
			@Override
			public void run() {
				// native heap
				long nativeSize = Debug.getNativeHeapSize();
				long nativeAlloc = Debug.getNativeHeapAllocatedSize();
				// Percent is allocated over heap size, e.g. 5 MB allocated of 20 MB gives 25.00%.
				tnativeHeap.setText(String.format(Locale.US, "%s (%d) / %s / %.2f%%", humanReadableByteCount(nativeAlloc) , nativeAlloc, humanReadableByteCount(nativeSize), (double) (100L * nativeAlloc) / nativeSize));
				
				// java heap
				Debug.getMemoryInfo(meminfo);
				long jvmSize = Runtime.getRuntime().maxMemory();
				// dalvikPrivateDirty is in kilobytes, hence the multiply by 1024; the limit shown
				// is the runtime's maximum heap, not its current size.
				long jvmAlloc = meminfo.dalvikPrivateDirty * 1024;
				tjvmHeap.setText(String.format(Locale.US, "%s (%d KB) / %s / %.2f%%", 
						humanReadableByteCount(jvmAlloc),
						meminfo.dalvikPrivateDirty,
						humanReadableByteCount(jvmSize),
						(double) (100L * jvmAlloc) / jvmSize));
			}
		};
		// The task runs on the timer's own thread, at once and then every 1000 ms; only the
		// visibility check happens there, and view updates are posted to the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
		         if (debugview.getVisibility() == View.VISIBLE) {
		             context.runOnUiThread(updateHeapsRunnable);
		         }
			}	
		}, 0, 1000);
	}
	
	/**
	 * The truncated log ratio picks the largest power of 1024 not above the value and the matching
	 * prefix letter. E.g. 1536: log ratio about 1.06, so exp 1, prefix K, 1536/1024 gives 1.5 KB.
	 * Values below 1024, including zero and negatives, are returned as plain bytes.
	 */
	public static String humanReadableByteCount(long bytes) {
	    int unit = 1024;
	    if (bytes < unit) return bytes + " B";
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    char pre = "KMGTPE".charAt(exp-1);
	    return String.format(Locale.US, "%.1f %cB", bytes / Math.pow(unit, exp), pre);
	}
	
	/**
	 * Setting the text fires the watcher on each field, so this also queues emulation, not just
	 * display.
	 */
	public void updateValues(int width, int height) {
		twidth.setText("" + width);
		theight.setText("" + height);
	}
	
	/**
	 * The native call runs on zview's event queue, not on the calling UI thread.
	 */
	void emulateResolution(final int width, final int height) {
		zview.queueEvent(new Runnable() {
			public void run() {
				zrenderer.nativeEmulateResolution(width, height);
			}
		});
	}
	
	void resetResolution() {
		zview.queueEvent(new Runnable() {
			public void run() {
				zrenderer.nativeResetEmulatedResolution();
			}
		});
	}
	
	/**
	 * GONE also stops the heap refresh, which runs only while the panel is VISIBLE.
	 */
	void setDebugMenuEnabled(boolean enabled) {
		debugview.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * Holder for one spinner entry; the spinner listener reads width and height directly.
	 */
	static protected class DebugDeviceResolution {
		String name;
		int width;
		int height;
		
		/**
		 * @param name name of the device
		 * @param width of the device
		 * @param height of the device
		 */
		public DebugDeviceResolution (String name, int width, int height) {
			this.name = name;
			this.width = width;
			this.height = height;
		}
		
		@Override
		public String toString() {
			return "(" + this.height + "x" + this.width + ") - " + this.name;
		}
	}
}
