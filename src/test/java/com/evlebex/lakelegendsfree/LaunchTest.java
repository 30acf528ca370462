/*
 * Launches the activity and checks what it sets up: loaded boat models, 20 lakes, 3 lives, and a
 * column with the ad above the GL view. It then checks the lake screen's title and music, and that
 * pausing drops the song while resuming restarts it. The resolution menu offers three presets and
 * a lake change; a chosen preset sets the screen size and flags at once and is stored for the next
 * launch. Taps on the lake screen's edges cycle through the lakes with wraparound and store the
 * choice, and a tap in the middle opens the login.
 */
package com.evlebex.lakelegendsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.Menu;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class LaunchTest extends AppTestBase {

	@Test
	public void launchShowsTheAdAboveTheLakeScreen() {
		launch();
		// A positive radius shows each boat model was loaded with geometry.
		assertTrue(Globals.boat1Model.m_radius > 0);
		assertTrue(Globals.boat1FrameModel.m_radius > 0);
		assertEquals(20, Globals.lakeList.size());
		assertEquals(3, Globals.numLives);

		ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
		// The content view's first child holds the ad at index 0 and the GL view at index 1.
		ViewGroup column = (ViewGroup) layout.getChildAt(0);
		assertTrue(column.getChildAt(0) instanceof AdView);
		assertEquals(Globals.mGLView, column.getChildAt(1));

		// The surface must exist and one frame must be drawn before the title text is set.
		surface();
		frames(1);
		assertEquals("Lake 1", Globals.mGLView.m_render.title.text);
		assertTrue(Globals.themeMainSong.isPlaying());

		// Pausing releases the main theme and sets it to null, and resuming creates a playing one
		// again.
		controller.pause();
		assertNull(Globals.themeMainSong);
		controller.resume();
		assertTrue(Globals.themeMainSong.isPlaying());
	}

	@Test
	public void resolutionMenuAppliesAndStoresThePreset() {
		launch();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("High", menu.getItem(0).getTitle());
		assertEquals("Medium", menu.getItem(1).getTitle());
		assertEquals("Low", menu.getItem(2).getTitle());
		assertEquals("Change lake", menu.getItem(3).getTitle());
		// Low resolution is the setting before any menu choice.
		assertTrue(Globals.loRez);

		activity.onOptionsItemSelected(menu.findItem(R.id.hi));
		assertEquals(800f, Globals.screenWidth, 0f);
		assertEquals(600f, Globals.screenHeight, 0f);
		assertTrue(Globals.hiRez);
		surface();
		frames(1);
		// The first frame after the change applies the new resolution and clears the pending flag.
		assertFalse(Globals.updateRez);

		activity.onOptionsItemSelected(menu.findItem(R.id.med));
		// a new process starts without the preset
		Globals.screenWidth = 0f;
		// With the width zeroed, the 640 checked below can only come from the stored Medium
		// choice.
		launch();
		assertEquals(640f, Globals.screenWidth, 0f);
		assertFalse(Globals.hiRez);
		assertFalse(Globals.loRez);
	}

	@Test
	public void lakeScreenTapsChangeTheLakeAndTheMiddleOpensTheLogin() {
		launch();
		RenderingEngine2 renderer = surface();
		float width = Globals.mGLView.getWidth();
		assertTrue(width > 0);

		// From Lake 1, a tap in the left tenth wraps back to Lake 20, the last of the 20 lakes.
		tap(width * 0.1f);
		frames(1);
		assertEquals("Lake 20", renderer.title.text);
		// Two taps in the right tenth go from Lake 20 to Lake 1 and then to Lake 2.
		tap(width * 0.9f);
		tap(width * 0.9f);
		frames(1);
		assertEquals("Lake 2", renderer.title.text);
		// The stored index is zero-based, so Lake 2 is saved as 1.
		assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("currLake", 0));

		// Zeroing the lake first shows that the 1 read after launch comes from the preferences.
		Globals.currLake = 0;
		launch();
		assertEquals(1, Globals.currLake);
		tap(Globals.mGLView.getWidth() * 0.5f);
		assertFalse(Globals.showStory);
		assertNotNull(activity.findViewById(R.id.player1));

		// Robolectric's shadow sends the menu click straight to the activity.
		shadowOf(activity).clickMenuItem(R.id.chlake);
		assertTrue(Globals.showStory);
	}
}
