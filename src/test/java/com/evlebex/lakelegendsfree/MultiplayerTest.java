/*
 * Signs in over loopback against a local HTTP sign-in service and a TCP game server, each bound to
 * a port the system picks. Globals is pointed at both before each test, and both are shut down
 * after it. The client answers on other threads, so every check polls through waitFor, which runs
 * the main looper's pending work between short sleeps. The tests cover several cases. A successful
 * join ends with the boat moving and a second raw-socket player appearing. An empty password shows
 * the service's message, and a sign-in service that cannot be reached shows a connection error.
 * When the game server drops, the login comes back. A server line cut in the middle of a UTF-8
 * character still arrives whole.
 */
package com.evlebex.lakelegendsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.GameServer;
import stubs.server.LoginService;

/**
 * Logging in against the two stand-ins, on free loopback ports.
 */
public class MultiplayerTest extends AppTestBase {

	private LoginService login;
	private GameServer server;

	@Before
	public void startServers() throws Exception {
		// Port 0 lets the system choose a free port, and getPort reports the one actually bound.
		login = new LoginService(0);
		server = new GameServer(0);
		// The sign-in service answers every path, so this path only has to match what the client
		// posts to.
		Globals.loginUrl = "http://127.0.0.1:" + login.getPort() + "/service/login.php";
		Globals.serverHost = "127.0.0.1";
		Globals.serverPort = server.getPort();
	}

	/**
	 * Every connection closes, and LLSocket's task ends, before the next test logs in.
	 */
	@After
	public void stopServers() throws Exception {
		login.stop();
		server.stop();
		waitFor(closed);
	}

	/**
	 * Checks up to 1000 times with 10 ms sleeps, so the wait lasts about 10 seconds plus looper
	 * time, then fails. idle runs first, so results posted to the main thread are in place before
	 * each check.
	 */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			idle();
			if (condition.call()) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/**
	 * Fills the first field with the username and the second with the password, then presses the
	 * sign-in button.
	 */
	private void logIn(String username, String password) {
		toLoginScreen();
		((EditText) activity.findViewById(R.id.editText1)).setText(username);
		((EditText) activity.findViewById(R.id.editText2)).setText(password);
		activity.findViewById(R.id.button1).performClick();
	}

	private final Callable<Boolean> closed = new Callable<Boolean>() {
		public Boolean call() {
			return Globals.socket == null;
		}
	};

	private final Callable<Boolean> joined = new Callable<Boolean>() {
		public Boolean call() {
			return Globals.myBoat != null;
		}
	};

	/**
	 * Waits for any alert dialog to appear, then returns its message text.
	 */
	private String dialogMessage() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void loginJoinsTheGameAndTheServerMovesTheBoats() throws Exception {
		logIn("alice", "secret");
		waitFor(joined);
		final IBoat me = Globals.myBoat;
		assertTrue(me instanceof BoatMultiPlayer);
		// After joining, the GL view has replaced the login layout as the content's first child.
		assertEquals(Globals.mGLView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		surface();

		// Each poll below also steps one frame, so the client keeps sending the tilt's commands
		// until both the heading and the x position have changed.
		tilt(2.0f);
		final float heading = me.m_boatRotate, x = me.m_matrix[12];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				frames(1);
				return me.m_boatRotate != heading && me.m_matrix[12] != x;
			}
		});

		// The second player connects with a raw socket and sends only the hello line. The server
		// broadcasts every boat as soon as a boat joins, so the client sees two boats.
		Socket bob = new Socket("127.0.0.1", server.getPort());
		bob.getOutputStream().write("bob session\n".getBytes());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Globals.boatList.size() == 2;
			}
		});
		// Index 1 is bob's boat because alice joined first.
		final IBoat bobsBoat = Globals.boatList.get(1);
		assertEquals("bob", ((BoatMultiPlayer) bobsBoat).username);

		// bob moves; this client's commands still steer only its own boat
		bob.getOutputStream().write("G 1".getBytes());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bobsBoat.velocityY != 0.0f;
			}
		});
		// One frame, a 300 ms pause and an idle give the broadcasts caused by bob's command time
		// to arrive and be handled. The check below then shows they left this client's turning
		// force at its tilt value of 2.
		frames(1);
		Thread.sleep(300);
		idle();
		assertEquals(2.0f, me.m_forceRot, 0.001f);
		bob.close();
	}

	@Test
	public void emptyPasswordShowsTheServicesMessageOnTheLoginScreen() throws Exception {
		logIn("alice", "");
		// The message comes from the sign-in service's JSON reply, shown in a dialog while the
		// login screen stays up.
		assertEquals("User name and password are required.", dialogMessage());
		assertNotNull(activity.findViewById(R.id.button1));
		assertNull(Globals.socket);
	}

	@Test
	public void signInServiceDownSaysSo() throws Exception {
		// Stopping the sign-in service before logging in makes the POST fail to connect.
		login.stop();
		logIn("alice", "secret");
		assertEquals("Error occurred while connecting!", dialogMessage());
	}

	@Test
	public void gameServerGoneBringsBackTheLogin() throws Exception {
		logIn("alice", "secret");
		waitFor(joined);
		// The server closes every connection when stopped. The client then drops its socket,
		// returns to the login and clears its boat and session.
		server.stop();
		waitFor(closed);
		assertNotNull(activity.findViewById(R.id.button1));
		assertNull(Globals.myBoat);
		assertEquals("", Globals.session);
	}

	@Test
	public void aServerLineSplitAcrossReadsArrivesWhole() throws Exception {
		// The server is bound on loopback at a free port with a backlog of 1 and takes the game
		// server's place in Globals. Sign-in still goes through the usual service.
		final ServerSocket split = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Globals.serverPort = split.getLocalPort();
		// A one-element array lets the writer thread hand the accepted socket back to the test.
		final Socket[] connection = new Socket[1];
		Thread writer = new Thread(new Runnable() {
			public void run() {
				try {
					connection[0] = split.accept();
					byte[] line = "zo\u00eb 10.0 20.0 0 0 0 0\n".getBytes("UTF-8");
					OutputStream out = connection[0].getOutputStream();
					// the cut falls inside the two bytes of the name's last letter
					out.write(line, 0, 3);
					out.flush();
					// The 200 ms pause gives the client time to read the first three bytes on
					// their own before the rest is sent.
					Thread.sleep(200);
					out.write(line, 3, line.length - 3);
					out.flush();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		writer.start();
		logIn("alice", "secret");
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !Globals.boatList.isEmpty();
				}
			});
			// The name decodes whole only if the split character's bytes were joined before
			// decoding. The x value, the line's second field, is 10.0.
			assertEquals("zo\u00eb", ((BoatMultiPlayer) Globals.boatList.get(0)).username);
			assertEquals(10.0f, Globals.boatList.get(0).m_matrix[12], 0.0f);
		} finally {
			// closed first, so that a writer still waiting for the client gives up
			split.close();
			// Joining waits for the writer to finish before its connection is closed.
			writer.join();
			if (connection[0] != null) connection[0].close();
		}
	}
}
