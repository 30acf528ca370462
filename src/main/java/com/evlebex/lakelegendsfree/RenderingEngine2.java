/*
 * Steps and draws the game once a frame on the GL thread. onSurfaceCreated builds the two shader
 * programs, the model buffers and the text textures, and onSurfaceChanged sets the projection.
 * onDrawFrame then reads the shared Globals state to advance play and draw boats, projectiles,
 * UFOs, the shield and the text overlays. Touch and pinch handlers change Globals and the camera
 * zoom, and hand screen changes to the UI thread through runOnUiThread. onSurfaceCreated must run
 * before any frame, because every draw uses the shader locations, textures and model buffers it
 * makes.
 */
package com.evlebex.lakelegendsfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game loop: each frame steps the game and draws it. The drawing is plain: solid coloured
 * boxes on the lake's water colour and text on textured quads, with no skybox, water or
 * effects.
 */
public class RenderingEngine2 implements GLSurfaceView.Renderer {

	/**
	 * The colour program transforms each vertex by one model-view-projection matrix and fills it
	 * with a single uniform colour; there is no lighting, so every mesh draws flat.
	 */
	private static final String COLOR_VS =
			"uniform mat4 uMVP; attribute vec4 aPos;"
			+ "void main() { gl_Position = uMVP * aPos; }";
	private static final String COLOR_FS =
			"precision mediump float; uniform vec4 uColor;"
			+ "void main() { gl_FragColor = uColor; }";
	/**
	 * The text program passes positions straight through, so quad coordinates are already in clip
	 * space from -1 to 1; it only samples the bound texture.
	 */
	private static final String TEXT_VS =
			"attribute vec4 aPos; attribute vec2 aUV; varying vec2 vUV;"
			+ "void main() { gl_Position = aPos; vUV = aUV; }";
	private static final String TEXT_FS =
			"precision mediump float; uniform sampler2D uTex; varying vec2 vUV;"
			+ "void main() { gl_FragColor = texture2D(uTex, vUV); }";

	private int colorProgram, textProgram;
	// shader variables, looked up once a surface
	private int mvpLoc, colorLoc, posLoc, textPosLoc, uvLoc;
	/**
	 * These are reused rather than allocated: proj is set on resize, view once a frame from the
	 * player's boat, and model and mvp once for each drawn object.
	 */
	private float[] proj = new float[16], view = new float[16], model = new float[16], mvp = new float[16];
	/**
	 * Holds sixteen floats, four vertices of x, y, u, v. drawQuad rewrites it for every quad, and
	 * both of its attributes read from it with a 16-byte stride.
	 */
	private FloatBuffer quad = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	/**
	 * The background colour is the lake's water colour times its reflectivity, and it is
	 * recomputed only when Globals.updateLake is set.
	 */
	private float clearR, clearG, clearB;

	// camera distance behind the player's boat, changed by pinching
	float zoom = 40.0f;

	/**
	 * These bitmaps are redrawn and uploaded only when their string changes; see setText.
	 */
	Text title = new Text(512, 64);
	Text hint = new Text(512, 64);
	FPSGen fps = new FPSGen();
	/**
	 * The GL texture name for the FPS counter's image, generated here rather than taken from a
	 * Text.
	 */
	private int fpsTexture;

	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		colorProgram = program(COLOR_VS, COLOR_FS);
		textProgram = program(TEXT_VS, TEXT_FS);
		mvpLoc = GLES20.glGetUniformLocation(colorProgram, "uMVP");
		colorLoc = GLES20.glGetUniformLocation(colorProgram, "uColor");
		posLoc = GLES20.glGetAttribLocation(colorProgram, "aPos");
		textPosLoc = GLES20.glGetAttribLocation(textProgram, "aPos");
		uvLoc = GLES20.glGetAttribLocation(textProgram, "aUV");
		// Buffer creation needs the GL context, so it happens here rather than when the models
		// load.
		Globals.boat1Model.GenBuffers();
		Globals.boat1FrameModel.GenBuffers();
		title.createTexture();
		hint.createTexture();
		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		fpsTexture = tex[0];
		// The counter's first image is uploaded now, so the texture has content before the first
		// frame draws it.
		upload(fpsTexture, fps.mImg);
		// a new surface has no text yet
		title.text = null;
		hint.text = null;
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// Makes the next frame compute the clear colour from the current lake.
		Globals.updateLake = true;
	}

	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// Math.max keeps a zero height from dividing by zero. For example, 800 by 480 gives an
		// aspect of 1.667, with a 45 degree field of view and near and far planes at 1 and 2000.
		Matrix.perspectiveM(proj, 0, 45.0f, (float) width / Math.max(height, 1), 1.0f, 2000.0f);
	}

	private static int shader(int type, String src) {
		int s = GLES20.glCreateShader(type);
		GLES20.glShaderSource(s, src);
		GLES20.glCompileShader(s);
		return s;
	}

	/**
	 * The location lookups in onSurfaceCreated rely on the attribute and uniform names in the
	 * sources linked here.
	 */
	private static int program(String vs, String fs) {
		int p = GLES20.glCreateProgram();
		GLES20.glAttachShader(p, shader(GLES20.GL_VERTEX_SHADER, vs));
		GLES20.glAttachShader(p, shader(GLES20.GL_FRAGMENT_SHADER, fs));
		GLES20.glLinkProgram(p);
		return p;
	}

	/**
	 * Leaves the texture bound and uploads the bitmap as level 0 with linear filtering.
	 */
	private static void upload(int texture, android.graphics.Bitmap bmp) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
	}

	/**
	 * An unchanged string costs no redraw or upload. s must not be null, because equals is called
	 * on it.
	 */
	private static void setText(Text t, String s) {
		if (!s.equals(t.text)) {
			t.writeText(s);
			upload(t.texture, t.mImg);
		}
	}

	/**
	 * Playing means past the lake screen, with this player's boat set and lives left. gameOver is
	 * the same with no lives, so the two never hold at once.
	 */
	private static boolean playing() {
		return !Globals.showStory && Globals.myBoat != null && Globals.numLives > 0;
	}

	private static boolean gameOver() {
		return !Globals.showStory && Globals.myBoat != null && Globals.numLives <= 0;
	}

	public void onDrawFrame(GL10 unused) {
		// The timestamp is updated before the pause check, so it keeps tracking uptime even while
		// nothing is drawn.
		Globals.currTimestamp = SystemClock.uptimeMillis();
		if (Globals.activityPaused) return;

		if (Globals.updateRez) {
			// The view is captured on this thread, so the posted task resizes the view that is
			// current now.
			final GLView glView = Globals.mGLView;
			Globals.activity.runOnUiThread(new Runnable() {
				public void run() {
					// For example, a 1280 by 720 screen at scaleFactor 0.5 gives a 640 by 360
					// surface.
					glView.getHolder().setFixedSize((int) (Globals.screenWidth * Globals.scaleFactor), (int) (Globals.screenHeight * Globals.scaleFactor));
				}
			});
			Globals.updateRez = false;
		}
		if (Globals.updateLake) {
			// currLake must index lakeList; OnFingerUp keeps it in range by wrapping modulo the
			// list's size.
			Lake lake = Globals.lakeList.get(Globals.currLake);
			clearR = lake.waterColor[0] * lake.uReflectivity;
			clearG = lake.waterColor[1] * lake.uReflectivity;
			clearB = lake.waterColor[2] * lake.uReflectivity;
			Globals.updateLake = false;
		}

		// The game advances only while playing, so at game over and on the lake screen the last
		// state is only redrawn.
		if (playing()) step();

		// A collision flash clears the whole screen to red until step clears colFlash after
		// flashFinish.
		if (Globals.colFlash) GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
		else GLES20.glClearColor(clearR, clearG, clearB, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		if (Globals.showStory) {
			setText(title, "Lake " + (Globals.currLake + 1));
			setText(hint, "< previous  |  start  |  next >");
		} else if (Globals.myBoat != null) {
			drawScene();
			if (Globals.numLives > 0) {
				setText(title, "Score " + Globals.score + "  Lives " + Globals.numLives);
				setText(hint, "");
			} else {
				setText(title, "Game over");
				setText(hint, "Score " + Globals.score);
			}
		}
		// When the lake screen is closed but no boat has arrived yet, only the FPS counter is
		// drawn.
		if (Globals.showStory || Globals.myBoat != null) {
			// Both text quads span x from -0.5 to 0.5; the title runs from y 0.6 to 0.725 and the
			// hint from 0.4 to 0.525.
			drawQuad(title.texture, -0.5f, 0.6f, 1.0f, 0.125f);
			drawQuad(hint.texture, -0.5f, 0.4f, 1.0f, 0.125f);
		}

		// The counter's texture is uploaded again only when ProcessFrame returns true.
		if (fps.ProcessFrame(Globals.currTimestamp)) upload(fpsTexture, fps.mImg);
		// This places the counter at the top right, x from 0.75 to 1 and y from 0.85 to 0.975.
		drawQuad(fpsTexture, 0.75f, 0.85f, 0.25f, 0.125f);
	}

	/**
	 * One step of the game.
	 */
	private void step() {
		// The class of the player's boat picks which mover runs.
		if (Globals.myBoat instanceof BoatMultiPlayer) BoatMultiPlayer.MoveBoats();
		else Boat1Player.MoveBoats();
		// a last life lost inside MoveBoats is followed by its boat sounds: the game's end stops them again
		if (Globals.numLives <= 0) Globals.Gameover();
		Projectile.moveProjectiles();
		UFO.moveUFOs();

		// The shield is picked up when the player's frame sphere overlaps a frame-model sphere at
		// the shield's position. The boat is then shielded until 10000 ms after now, and the
		// shield moves elsewhere.
		IBoat me = Globals.myBoat;
		if (Model.doSpheresOverlap(me.m_frameModel, me.m_matrix[12], me.m_matrix[13], me.m_matrix[14],
				Globals.boat1FrameModel, Globals.shield.m_matrix[12], Globals.shield.m_matrix[13], Globals.shield.m_matrix[14])) {
			me.shield = Globals.currTimestamp + 10000;
			Globals.shield.reposition();
		}
		// Invincibility and the red flash end on the first step after their deadlines, which are
		// in uptime milliseconds.
		if (me.invincable && Globals.currTimestamp > Globals.invincableFinish) me.invincable = false;
		if (Globals.colFlash && Globals.currTimestamp > Globals.flashFinish) Globals.colFlash = false;
	}

	private void drawScene() {
		IBoat me = Globals.myBoat;
		// drawScene runs only when myBoat is set, so me is never null here.
		float x = me.m_matrix[12], y = me.m_matrix[13], z = me.m_matrix[14];
		float h = Globals.toRad(me.m_boatRotate);
		// The camera sits zoom units behind the boat along its heading and zoom/2 above it,
		// looking at the boat. For example, heading 0 with zoom 40 places it 40 back on x and 20
		// up.
		Matrix.setLookAtM(view, 0, x - (float) Math.cos(h) * zoom, y + zoom / 2, z - (float) Math.sin(h) * zoom, x, y, z, 0.0f, 1.0f, 0.0f);

		GLES20.glUseProgram(colorProgram);
		for (int i = 0; i < Globals.boatList.size(); i++) {
			IBoat b = Globals.boatList.get(i);
			drawModel(b.m_model, b.m_matrix, 1.0f, b.boatRed, b.boatGreen, b.boatBlue);
		}
		for (int i = 0; i < Globals.projectileList.size(); i++) {
			// Projectiles, UFOs and the shield have no mesh of their own: each is the boat's frame
			// model, scaled by 0.25, 0.8 or 0.5 and coloured.
			drawModel(Globals.boat1FrameModel, Globals.projectileList.get(i).m_matrix, 0.25f, 1.0f, 0.6f, 0.0f);
		}
		for (int i = 0; i < Globals.ufoList.size(); i++) {
			UFO u = Globals.ufoList.get(i);
			drawModel(Globals.boat1FrameModel, u.m_matrix, 0.8f, u.r, u.g, u.b);
		}
		drawModel(Globals.boat1FrameModel, Globals.shield.m_matrix, 0.5f, 0.0f, 1.0f, 1.0f);
	}

	private void drawModel(Model m, float[] matrix, float scale, float r, float g, float b) {
		// The object's matrix is scaled uniformly into model, leaving its own matrix unchanged,
		// and then combined as proj * view * model.
		Matrix.scaleM(model, 0, matrix, 0, scale, scale, scale);
		Matrix.multiplyMM(mvp, 0, view, 0, model, 0);
		Matrix.multiplyMM(mvp, 0, proj, 0, mvp, 0);
		GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvp, 0);
		GLES20.glUniform4f(colorLoc, r, g, b, 1.0f);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m.m_vertexBuffer);
		GLES20.glEnableVertexAttribArray(posLoc);
		GLES20.glVertexAttribPointer(posLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m.m_indexBuffer);
		// Indices are read as unsigned shorts, so a mesh drawn here can address at most 65536
		// vertices.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, m._indices.length, GLES20.GL_UNSIGNED_SHORT, 0);
	}

	/**
	 * A textured rectangle in screen coordinates (-1..1), x and y its lower left corner.
	 */
	private void drawQuad(int texture, float x, float y, float w, float h) {
		// The colour pass leaves a model's vertex buffer bound, so it is unbound to let the
		// client-side array below be read. Depth testing is turned off so text draws over the
		// scene, then turned back on at the end.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glUseProgram(textProgram);
		quad.position(0);
		// Four vertices in triangle-strip order: lower left, lower right, upper left, upper right.
		// v is 1 at the bottom, so the bitmap appears upright.
		quad.put(new float[] {x, y, 0, 1, x + w, y, 1, 1, x, y + h, 0, 0, x + w, y + h, 1, 0});
		quad.position(0);
		GLES20.glVertexAttribPointer(textPosLoc, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(textPosLoc);
		// Position 2 is the first vertex's u, and the 16-byte stride advances both attributes by
		// one vertex.
		quad.position(2);
		GLES20.glVertexAttribPointer(uvLoc, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(uvLoc);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}

	/**
	 * Playing alone, a tap shoots from the player's boat.
	 */
	public void OnFingerDown(float x, float y) {
		// Only a Boat1Player boat shoots; with any other boat a tap does nothing here.
		if (playing() && Globals.myBoat instanceof Boat1Player) ((Boat1Player) Globals.myBoat).shoot();
	}

	/**
	 * On the lake screen the left and right thirds change the lake and the middle closes it; at
	 * game over a tap starts again from the login screen.
	 */
	public void OnFingerUp(float x, float y) {
		if (Globals.showStory) {
			// For example, in an 800-wide view, x below 266.7 picks the previous lake, above 533.3
			// the next, and anything between closes the lake screen.
			float third = Globals.mGLView.getWidth() / 3.0f;
			int n = Globals.lakeList.size();
			// Adding n before subtracting keeps the index non-negative: with 3 lakes, lake 0 goes
			// to lake 2.
			if (x < third) Globals.currLake = (Globals.currLake + n - 1) % n;
			else if (x > 2 * third) Globals.currLake = (Globals.currLake + 1) % n;
			else {
				Globals.showStory = false;
				// The login screen opens only when no boat exists; with a boat already set, the
				// running game shows again.
				if (Globals.myBoat == null) showLogin();
				return;
			}
			// The chosen lake is saved in the activity's private preferences, and commit writes it
			// synchronously.
			SharedPreferences.Editor editor = Globals.activity.getPreferences(Context.MODE_PRIVATE).edit();
			editor.putInt("currLake", Globals.currLake);
			editor.commit();
			Globals.updateLake = true;
		} else if (gameOver()) {
			// reset clears boats, score and lives before the login screen, so the next game starts
			// with three lives.
			Globals.reset();
			showLogin();
		}
	}

	/**
	 * The activity's content view is changed on the UI thread.
	 */
	private static void showLogin() {
		Globals.activity.runOnUiThread(new Runnable() {
			public void run() {
				Globals.activity.setLoginScreen();
			}
		});
	}

	public void OnFingerMove(float lastX, float lastY, float x, float y) {
		// Any drag while playing sets boost; nothing in this class clears it.
		if (playing()) Globals.boost = true;
	}

	/**
	 * scale above 1 brings the camera nearer.
	 */
	public void OnPinchZoom(float scale) {
		// Zoom is divided by the pinch scale and held between 15 and 120. For example, from 40,
		// scale 2 gives 20, and scale 0.25 gives 160, which is capped to 120.
		zoom = Math.max(15.0f, Math.min(120.0f, zoom / scale));
	}
}
