package com.evlebex.lakelegendsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class GameTest extends AppTestBase {

	@Test
	public void onePlayerGamePlaysToGameOverAndBackToTheLogin() {
		RenderingEngine2 renderer = startGame();
		assertEquals(2, Globals.boatList.size());
		assertTrue(Globals.themeSong.isPlaying());
		assertFalse(Globals.themeMainSong.isPlaying());
		float ufoX = Globals.ufoList.get(0).m_matrix[12];

		// the computer boat ahead of the player, who shoots at it
		IBoat computer = Globals.boatList.get(1);
		computer.m_matrix[12] = 40.0f;
		frames(1);
		tap(100);
		assertEquals(1, Projectile.getProjectileCount(Globals.myBoat));
		for (int i = 0; i < 200 && Globals.score == 0; i++) frames(1);
		assertEquals(100, Globals.score);
		assertTrue(computer.frozenTime > Globals.currTimestamp);
		assertTrue(Globals.ufoList.get(0).m_matrix[12] != ufoX);

		// the computer boat's shots hit the player, each once the last hit's invincibility is over
		for (int i = 0; i < 3 && Globals.numLives > 0; i++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
			frames(1);
			Globals.projectileList.add(new Projectile(computer, Globals.myBoat.m_matrix[12], Globals.myBoat.m_matrix[14], 0));
			frames(1);
		}
		assertEquals(0, Globals.numLives);
		assertEquals("Game over", renderer.title.text);
		assertEquals("Score " + Globals.score, renderer.hint.text);
		assertTrue(Globals.themeMainSong.isPlaying());
		assertFalse(Globals.themeSong.isPlaying());

		tap(100);
		assertNull(Globals.myBoat);
		assertEquals(3, Globals.numLives);
		assertNotNull(activity.findViewById(R.id.player1));
	}
}
