/*
 * Plays one single-player round from start to game over and back to the login, driving it only
 * through touch, tilt and frame steps. Each stage builds on the state left in the static Globals
 * by the one before, so the steps must stay in this order. The stages are: a shot that scores,
 * steering, a boost, a pinch zoom, and then lives lost to the computer boat's shots. The test ends
 * with a tap that leaves the game-over screen.
 */
package com.evlebex.lakelegendsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

public class GameTest extends AppTestBase {

	/**
	 * Builds a two-pointer event with pointer 0 at the origin and pointer 1 at (spread, 0), so the
	 * gap between the fingers equals spread. Pointer 1 gets id 1 so the two pointer ids differ.
	 */
	private static MotionEvent twoFingers(int action, float spread) {
		MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		pointers[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[1].x = spread;
		return MotionEvent.obtain(0, 0, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void onePlayerGamePlaysToGameOverAndBackToTheLogin() {
		RenderingEngine2 renderer = startGame();
		assertEquals(2, Globals.boatList.size());
		assertTrue(Globals.themeSong.isPlaying());
		assertFalse(Globals.themeMainSong.isPlaying());
		float ufoX = Globals.ufoList.get(0).m_matrix[12];

		// the computer boat ahead of the player, who shoots at it
		IBoat computer = Globals.boatList.get(1);
		// Element 12 of the boat's matrix is the coordinate the test compares and passes as x for
		// projectiles below.
		computer.m_matrix[12] = 40.0f;
		frames(1);
		tap(100);
		assertEquals(1, Projectile.getProjectileCount(Globals.myBoat));
		// Stops as soon as the score leaves 0, and after at most 200 frames, so a missed shot
		// fails the assertion below instead of hanging.
		for (int i = 0; i < 200 && Globals.score == 0; i++) frames(1);
		assertEquals(100, Globals.score);
		// The hit leaves frozenTime later than the current timestamp, so the computer boat is
		// still frozen.
		assertTrue(computer.frozenTime > Globals.currTimestamp);
		assertTrue(Globals.ufoList.get(0).m_matrix[12] != ufoX);

		// tilting steers, a drag boosts once, a pinch brings the camera nearer
		IBoat me = Globals.myBoat;
		// The heading is recorded before the tilt, so any change must come from the tilt.
		float heading = me.m_boatRotate;
		tilt(2.0f);
		frames(5);
		assertTrue(me.m_boatRotate != heading);
		// Leveling the tilt keeps the later speed and hit checks free of further turning.
		tilt(0.0f);
		// A 50-pixel drag to the right starting at (100, 100).
		Globals.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		Globals.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 100, 0));
		frames(1);
		// The flag is already cleared after one frame, yet the speed exceeds twice the maximum, so
		// the boost was applied once and consumed.
		assertFalse(Globals.boost);
		assertTrue(Math.hypot(me.velocityX, me.velocityY) > 2 * me.m_maxSpeed);
		// The second finger goes down at index 1, shifted into the action's pointer-index bits,
		// 100 pixels from the first; the move then doubles the spread to 200.
		Globals.mGLView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		Globals.mGLView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200));
		assertEquals(20.0f, renderer.zoom, 0.001f);

		// the computer boat's shots hit the player, each once the last hit's invincibility is over
		for (int i = 0; i < 3 && Globals.numLives > 0; i++) {
			advance(5000);
			// The computer's projectile is created at the player's own x and z, so it hits on the
			// next frame.
			Globals.projectileList.add(new Projectile(computer, Globals.myBoat.m_matrix[12], Globals.myBoat.m_matrix[14], 0));
			frames(1);
		}
		assertEquals(0, Globals.numLives);
		assertEquals("Game over", renderer.title.text);
		assertEquals("Score " + Globals.score, renderer.hint.text);
		assertTrue(Globals.themeMainSong.isPlaying());
		assertFalse(Globals.themeSong.isPlaying());
		assertFalse(Globals.motorSound.isPlaying());

		// A tap on the game-over screen returns to the login, clears the player's boat and
		// restores the 3 lives.
		tap(100);
		assertNull(Globals.myBoat);
		assertEquals(3, Globals.numLives);
		assertNotNull(activity.findViewById(R.id.player1));
	}
}
