package com.evlebex.lakelegendsfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app in its host and plays the parts that the host lacks: an ANDROID_ID, media info
 * for MediaPlayer, and the GL thread's calls of the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected LakeLegendsActivity activity;

	@Before
	public void setUpHost() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(500, 0);
			}
		});
		// the process of an earlier test may have left the lake screen
		Globals.showStory = true;
	}

	protected LakeLegendsActivity launch() {
		activity = Robolectric.buildActivity(LakeLegendsActivity.class).setup().get();
		return activity;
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

	protected void frames(int count) {
		for (int i = 0; i < count; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			Globals.mGLView.m_render.onDrawFrame(null);
		}
		idle();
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
