/*
 * Forwards the GL surface's callbacks to native code. Surface creation starts the engine with the
 * asset manager and service registry, and a size change records the new size and forwards it. Each
 * frame waits out any cap before rendering, and touch and sensor input from the view reaches the
 * engine here too.
 */
package com.zf;

import android.content.res.AssetManager;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL surface's callbacks and the view's input to the engine. setFps caps the rate at
 * which frames are drawn; 0 leaves it uncapped.
 */
public class ZRenderer implements GLSurfaceView.Renderer {
	public ZJNIManager jniManager;
	public AssetManager assetManager;
	public int width;
	public int height;

	/**
	 * Milliseconds per frame, where 0 means no cap; lastFrame is the uptime at which the previous
	 * capped frame started drawing.
	 */
	private long frameMillis = 0;
	private long lastFrame = 0;

	public ZRenderer() {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Reads assetManager and jniManager at this moment, so both need setting before the
		// surface is created.
		nativeInit(assetManager, jniManager);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		width = w;
		height = h;
		nativeResize(w, h);
	}

	/**
	 * With a cap set, waits until a frame's time has passed since the last one was drawn.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		if (frameMillis > 0) {
			// E.g. with frameMillis 33, lastFrame 1000 and now 1020, wait is 13 ms; if now is
			// already past 1033, wait is negative and no sleep happens.
			long wait = lastFrame + frameMillis - SystemClock.uptimeMillis();
			if (wait > 0) {
				SystemClock.sleep(wait);
			}
			// Taken after the sleep, so the next wait counts from when this frame actually starts
			// rendering.
			lastFrame = SystemClock.uptimeMillis();
		}
		nativeRender();
	}

	public void setFps(int fps) {
		// Integer division: 60 fps gives 16 ms, so frames come about every 16 ms rather than every
		// 16.67 ms, and any fps above 1000 gives 0, which leaves the rate uncapped.
		frameMillis = 1000 / fps;
	}

	/**
	 * Hands the pointer that changed to the engine, in view coordinates; a move hands every pointer.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// A move event reports all pointers at once and its action index names none of them, so
		// every pointer is sent with ACTION_MOVE.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < event.getPointerCount(); i++) {
				nativeTouch(MotionEvent.ACTION_MOVE, event.getPointerId(i), event.getX(i), event.getY(i));
			}
			return true;
		}
		int index = event.getActionIndex();
		nativeTouch(event.getActionMasked(), event.getPointerId(index), event.getX(index), event.getY(index));
		return true;
	}

	public void onSensorChanged(SensorEvent event, int rotation) {
		nativeSensorChanged(event.sensor.getType(), event.values, rotation);
	}

	private native void nativeInit(AssetManager assetManager, ZJNIManager jniManager);
	private native void nativeResize(int width, int height);
	private native void nativeRender();
	private native void nativeTouch(int action, int pointerId, float x, float y);
	private native void nativeSensorChanged(int sensorType, float[] values, int rotation);

	public native void nativeMenuPressed();
	public native boolean nativeBackPressed();
	public native void nativeOnPause();
	public native void nativeOnResume();
	public native void nativeOnDestroy();
	public native void nativeSaveState(Bundle outState);
	public native void nativeRestoreState(Bundle savedInstanceState);
	public native void nativeEmulateResolution(int width, int height);
	public native void nativeResetEmulatedResolution();
}
