package com.evlebex.lakelegendsfree;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app in its host and plays the parts that the host lacks: an ANDROID_ID, media info
 * for MediaPlayer, and the GL thread's calls of the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ActivityController<LakeLegendsActivity> controller;
	protected LakeLegendsActivity activity;

	@Before
	public void setUpHost() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// an hour long, so that no sound loops within a test: the host's player slows with each loop
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3600000, 0);
			}
		});
		// as in a new process: an earlier test may have left the lake screen or tilted the device
		Globals.showStory = true;
		Globals.accelX = 0.0f;
	}

	protected LakeLegendsActivity launch() {
		controller = Robolectric.buildActivity(LakeLegendsActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/**
	 * The app leaves the screen, so the next test starts as a new launch does.
	 */
	@After
	public void leave() {
		if (controller != null) controller.pause();
	}

	/**
	 * What the GL thread does once the view has a surface.
	 */
	protected RenderingEngine2 surface() {
		RenderingEngine2 renderer = Globals.mGLView.m_render;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		return renderer;
	}

	/**
	 * Launch, then a tap on the lake screen's middle third.
	 */
	protected void toLoginScreen() {
		launch();
		surface();
		tap(Globals.mGLView.getWidth() * 0.5f);
	}

	/**
	 * The login screen's "1 Player" button; no frame is drawn yet.
	 */
	protected RenderingEngine2 startGame() {
		toLoginScreen();
		activity.findViewById(R.id.player1).performClick();
		return surface();
	}

	protected void frames(int count) {
		for (int i = 0; i < count; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			Globals.mGLView.m_render.onDrawFrame(null);
		}
		idle();
	}

	/**
	 * Time passes, then a frame is drawn.
	 */
	protected void advance(long ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		frames(1);
	}

	/**
	 * The accelerometer reports the device tilted by x.
	 */
	protected void tilt(float x) {
		activity.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, 0.0f, 9.8f}).build());
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void tap(float x) {
		long now = SystemClock.uptimeMillis();
		Globals.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
		Globals.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 100, 0));
		idle();
	}
}
