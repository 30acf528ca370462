/*
 * Plays whole games in the test host to check the rules of play: a hit costs one life and starts a
 * flash and invincibility, the shield stops shots and rams for ten seconds, ramming pushes boats
 * apart, and mesh contact and OBJ loading work. startQuietGame moves the computer's boat, second
 * in boatList, far off and freezes it, so only the test's own shots and rams reach the player.
 */
package com.evlebex.lakelegendsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.opengl.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GameRulesTest extends AppTestBase {

	private IBoat me, computer;

	/**
	 * A game whose computer boat waits, frozen, far from the player.
	 */
	private void startQuietGame() {
		startGame();
		me = Globals.myBoat;
		computer = Globals.boatList.get(1);
		// At x 300 the computer's boat is clear of the player, and a frozenTime of Long.MAX_VALUE
		// keeps it frozen for the whole test.
		computer.m_matrix[12] = 300.0f;
		computer.frozenTime = Long.MAX_VALUE;
		frames(1);
	}

	private Projectile shootAtPlayer() {
		// The shot is placed at the player's own x and z, so the next frame finds it touching.
		Projectile projectile = new Projectile(computer, me.m_matrix[12], me.m_matrix[14], 0);
		Globals.projectileList.add(projectile);
		frames(1);
		return projectile;
	}

	private void ramPlayer() {
		Globals.projectileList.clear();
		// Unfreezing the computer's boat and giving it the player's matrices puts both boats in
		// one place for the next frame's collision check.
		computer.frozenTime = 0;
		System.arraycopy(me.m_matrix, 0, computer.m_matrix, 0, 16);
		System.arraycopy(me.m_matrix, 0, computer.m_moveMatrix, 0, 16);
		frames(1);
	}

	@Test
	public void hitCostsOneLifeThenFlashAndInvincibilityEnd() {
		startQuietGame();
		assertFalse(Globals.ouchSnd.isPlaying());

		shootAtPlayer();
		assertEquals(2, Globals.numLives);
		assertTrue(Globals.ouchSnd.isPlaying());
		assertTrue(Globals.colFlash);
		assertTrue(me.invincable);
		// A second hit during invincibility costs nothing.
		shootAtPlayer();
		assertEquals(2, Globals.numLives);

		// 300 ms ends the flash but not invincibility; 4000 ms more ends that too.
		advance(300);
		assertFalse(Globals.colFlash);
		assertTrue(me.invincable);
		advance(4000);
		assertFalse(me.invincable);
		shootAtPlayer();
		assertEquals(1, Globals.numLives);
	}

	@Test
	public void shieldBouncesShotsAndRamsForTenSeconds() {
		startQuietGame();
		// With the shield placed on the player, the next frame's step picks it up and moves it
		// away.
		Globals.shield.m_matrix[12] = me.m_matrix[12];
		Globals.shield.m_matrix[14] = me.m_matrix[14];
		frames(1);
		assertTrue(me.shield > Globals.currTimestamp);
		assertTrue(Globals.shield.m_matrix[12] != me.m_matrix[12]);

		Projectile projectile = shootAtPlayer();
		assertTrue(Globals.projectileList.contains(projectile));
		// A shot that hits the shield turns back: its m_cos becomes -1 and it stays in the list.
		assertEquals(-1.0f, projectile.m_cos, 0.0001f);
		ramPlayer();
		assertEquals(3, Globals.numLives);

		// After ten seconds the shield has run out, so the same ram costs a life.
		advance(10000);
		ramPlayer();
		assertEquals(2, Globals.numLives);
	}

	@Test
	public void meshesDecideContactOutsideLowResolution() {
		launch();
		Globals.loRez = false;
		Model frame = Globals.boat1FrameModel;
		float[] a = new float[16], b = new float[16];
		Matrix.setIdentityM(a, 0);
		Matrix.setIdentityM(b, 0);
		// the cages are 4 wide in z: 5 apart they miss, 3.5 apart they meet
		Matrix.translateM(b, 0, 0.0f, 0.0f, 5.0f);
		assertTrue(Model.doSpheresOverlap(frame, 0, 0, 0, frame, 0, 0, 5.0f));
		// At 5 apart the bounding spheres overlap but the meshes do not, so doesModelCollide2
		// makes the call.
		assertFalse(Model.doesModelCollide2(frame, a, frame, b, new float[3]));
		b[14] = 3.5f;
		assertTrue(Model.doesModelCollide2(frame, a, frame, b, new float[3]));
	}

	@Test
	public void rammingPushesBothBoatsApart() {
		startQuietGame();
		// the player, heading +x at speed 1, runs into the computer boat, farther from the centre
		me.m_matrix[12] = 200.0f;
		me.velocityY = 1.0f;
		computer.m_matrix[12] = 203.0f;
		// moveMatrix is copied as well, so both of the computer's matrices agree on x 203.
		System.arraycopy(computer.m_matrix, 0, computer.m_moveMatrix, 0, 16);
		frames(1);
		assertTrue(me.velocityY < 1.0f);
		assertTrue(computer.velocityY > 0.0f);
	}

	/**
	 * OBJ files served as the app's assets are.
	 */
	private static void useAssets(String... namesAndTexts) throws Exception {
		File zip = File.createTempFile("assets", ".zip");
		zip.deleteOnExit();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new ZipEntry("assets/" + namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
		}
		out.close();
		// An AssetManager made by reflection and pointed at the zip replaces the app's assets for
		// loads that go through Globals.AppContext.
		final AssetManager assets = AssetManager.class.newInstance();
		assets.addAssetPath(zip.getPath());
		Globals.AppContext = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	@Test
	public void meshesWithNormalsOrTextureCoordinatesLoad() throws Exception {
		useAssets("quad.obj", "v 0 0 0\nv 1 0 0\nv 1 0 1\nv 0 0 1\nvn 0 1 0\nf 1//1 2//1 3//1\nf 1//1 3//1 4//1\n",
				"triangle.obj", "v 0 0 0\nv 1 0 0\nv 0 0 1\nvt 0 0\nvt 1 0\nvt 0 1\nf 1/1 2/2 3/3\n");
		Model quad = Model.load("quad.obj");
		assertNotNull(quad);
		// Four vertices of three normal floats each make 12; index 10 is the fourth vertex's y,
		// taken from the single vn 0 1 0.
		assertEquals(12, quad._normals.length);
		assertEquals(1.0f, quad._normals[10], 0.0f);
		Model triangle = Model.load("triangle.obj");
		assertNotNull(triangle);
		// Index 5 is the v of the third texture coordinate, vt 0 1.
		assertEquals(1.0f, triangle._uv[5], 0.0f);
	}
}
