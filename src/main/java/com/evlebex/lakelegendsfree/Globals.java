package com.evlebex.lakelegendsfree;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.Matrix;

import java.util.ArrayList;

/**
 * The game's shared state: the models, boats, projectiles, UFOs and lakes, the settings, the
 * sounds, and the handlers of the game server's connection.
 */
public class Globals {

	public static Context AppContext;
	public static LakeLegendsActivity activity;
	public static GLView mGLView;

	public static Model boat1Model, boat1FrameModel;
	public static ArrayList<IBoat> boatList = new ArrayList<IBoat>();
	public static IBoat myBoat;
	public static ArrayList<Projectile> projectileList = new ArrayList<Projectile>();
	public static ArrayList<UFO> ufoList = new ArrayList<UFO>();
	public static ArrayList<Lake> lakeList = new ArrayList<Lake>();
	public static Shield shield;

	public static int currLake, score, numLives, orient, maxWaves, wavesLoop;
	public static long currTimestamp, flashFinish, invincableFinish;
	public static boolean updateLake, updateRez, activityPaused, boost, colFlash, loRez, hiRez;
	// the app opens on the lake screen
	public static boolean showStory = true;
	public static float accelX, accelY, accelZ;
	public static float screenWidth, screenHeight, scaleFactor, waterRez, rippleSize, waterUpdate;
	public static float accelFactor = 1.0f;
	// tilt cap, as in BoatMultiPlayer.MoveBoats
	public static float accelMax = 3.0f;

	public static String username = "";
	public static String session = "";
	public static LLSocket socket;

	// where the sign-in service and the game server are; -Dlogin.url, -Dserver.host, -Dserver.port
	public static String loginUrl = System.getProperty("login.url", "https://game-service.example/service/login.php");
	public static String serverHost = System.getProperty("server.host", "game-server.example");
	public static int serverPort = Integer.getInteger("server.port", 9050);

	public static MediaPlayer themeMainSong, themeSong, warpSnd, ouchSnd, laserSnd, jawsFarSnd, jawsCloseSnd, ufoSnd, motorSound, boatBumpSound;

	/**
	 * Folds any angle into [0, 360).
	 */
	public static double LimitDegrees(double deg) {
		deg = deg % 360.0;
		if (deg < 0) deg += 360.0;
		return deg;
	}

	public static float toRad(double deg) {
		return (float) Math.toRadians(deg);
	}

	public static double toDegrees(double rad) {
		return Math.toDegrees(rad);
	}

	public static double RandRange(double min, double max) {
		return min + Math.random() * (max - min);
	}

	/**
	 * A looping sound starts only when it is not playing, so this may be called every frame; a
	 * one-shot starts again from its beginning.
	 */
	public static void PlaySoundSafe(MediaPlayer snd, float volume, boolean loop) {
		if (snd == null) return;
		snd.setVolume(volume, volume);
		if (loop) {
			if (!snd.isPlaying()) {
				snd.setLooping(true);
				snd.start();
			}
		} else {
			snd.seekTo(0);
			snd.start();
		}
	}

	public static void PauseSound(MediaPlayer snd) {
		if (snd != null && snd.isPlaying()) snd.pause();
	}

	public static void LoadSounds() {
		themeMainSong = MediaPlayer.create(AppContext, R.raw.theme_main);
		themeSong = MediaPlayer.create(AppContext, R.raw.theme);
		warpSnd = MediaPlayer.create(AppContext, R.raw.warp);
		ouchSnd = MediaPlayer.create(AppContext, R.raw.ouch);
		laserSnd = MediaPlayer.create(AppContext, R.raw.laser);
		jawsFarSnd = MediaPlayer.create(AppContext, R.raw.jaws_far);
		jawsCloseSnd = MediaPlayer.create(AppContext, R.raw.jaws_close);
		ufoSnd = MediaPlayer.create(AppContext, R.raw.ufo);
		motorSound = MediaPlayer.create(AppContext, R.raw.motor);
		boatBumpSound = MediaPlayer.create(AppContext, R.raw.boat_bump);
		PlaySoundSafe(themeMainSong, 1.0f, true);
	}

	private static MediaPlayer StopSound(MediaPlayer snd) {
		if (snd != null) {
			snd.stop();
			snd.release();
		}
		return null;
	}

	public static void StopSounds() {
		themeMainSong = StopSound(themeMainSong);
		themeSong = StopSound(themeSong);
		warpSnd = StopSound(warpSnd);
		ouchSnd = StopSound(ouchSnd);
		laserSnd = StopSound(laserSnd);
		jawsFarSnd = StopSound(jawsFarSnd);
		jawsCloseSnd = StopSound(jawsCloseSnd);
		ufoSnd = StopSound(ufoSnd);
		motorSound = StopSound(motorSound);
		boatBumpSound = StopSound(boatBumpSound);
	}

	/**
	 * The boat is boat1.obj without its collision cage, the frame model is the cage alone.
	 */
	public static void LoadGameData() {
		ArrayList<String> frame = new ArrayList<String>();
		frame.add("frame");
		boat1Model = Model.load("boat1.obj", null, frame);
		boat1FrameModel = Model.load("boat1.obj", frame, null);
		boat1Model.CalcRadius();
		boat1FrameModel.CalcRadius();
	}

	private static UFO newUFO(float speed, float r, float g, float b, float[] pts) {
		UFO ufo = new UFO();
		for (int i = 0; i < pts.length; i += 2) {
			ufo.pts.add(new UFO.ufo_pt(pts[i], pts[i + 1]));
		}
		ufo.m_matrix[12] = pts[0];
		ufo.m_matrix[14] = pts[1];
		ufo.speed = speed;
		ufo.r = r;
		ufo.g = g;
		ufo.b = b;
		return ufo;
	}

	public static void CreateGameObjects() {
		shield = new Shield();
		shield.reposition();
		ufoList.clear();
		ufoList.add(newUFO(1.0f, 0.2f, 1.0f, 0.2f, new float[] {-300, -300, 300, -300, 300, 300, -300, 300}));
		ufoList.add(newUFO(1.5f, 1.0f, 0.2f, 1.0f, new float[] {0, 400, 400, 0, 0, -400, -400, 0}));
	}

	/**
	 * Clears everything of the last game; a new one starts when a boat is added.
	 */
	public static void reset() {
		numLives = 3;
		score = 0;
		myBoat = null;
		boatList.clear();
		projectileList.clear();
		colFlash = false;
		flashFinish = 0;
		invincableFinish = 0;
		shield.reposition();
	}

	/**
	 * The game's sounds stop and the main theme plays again. The game is over while myBoat is
	 * set and numLives is 0 or less.
	 */
	public static void Gameover() {
		PauseSound(themeSong);
		PauseSound(jawsFarSnd);
		PauseSound(jawsCloseSnd);
		PauseSound(ufoSnd);
		PauseSound(motorSound);
		PlaySoundSafe(themeMainSong, 1.0f, true);
	}

	/**
	 * Runs on LLSocket's thread once connected: says who this is, then shows the game.
	 */
	public static void onOpen() {
		socket.send(username + " " + session + "\n");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				reset();
				activity.mGLView = new GLView(activity);
				mGLView = activity.mGLView;
				activity.setContentView(mGLView);
				PauseSound(themeMainSong);
				PlaySoundSafe(themeSong, 1.0f, true);
			}
		});
	}

	/**
	 * One line a boat: "username x z rotation velocityX velocityY forceRot".
	 */
	public static void onRead(String line) {
		String[] p = line.trim().split(" ");
		float x, z, rot, vx, vy, forceRot;
		try {
			x = Float.parseFloat(p[1]);
			z = Float.parseFloat(p[2]);
			rot = Float.parseFloat(p[3]);
			vx = Float.parseFloat(p[4]);
			vy = Float.parseFloat(p[5]);
			forceRot = Float.parseFloat(p[6]);
		} catch (Exception e) {
			return;
		}
		BoatMultiPlayer boat = BoatMultiPlayer.getBoatFromUsername(p[0]);
		if (boat == null) {
			boat = new BoatMultiPlayer(boat1Model, boat1FrameModel);
			boat.username = p[0];
			boatList.add(boat);
			if (p[0].equalsIgnoreCase(username)) myBoat = boat;
		}
		Matrix.setIdentityM(boat.m_matrix, 0);
		Matrix.translateM(boat.m_matrix, 0, x, -149.0031f, z);
		Matrix.rotateM(boat.m_matrix, 0, -rot, 0.0f, 1.0f, 0.0f);
		boat.m_boatRotate = rot;
		boat.velocityX = vx;
		boat.velocityY = vy;
		boat.m_forceRot = forceRot;
	}

	/**
	 * The game server's connection has ended: back to the login screen.
	 */
	public static void onClose(int code, String reason) {
		socket = null;
		session = "";
		Gameover();
		reset();
		activity.setLoginScreen();
	}
}
