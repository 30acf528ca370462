/*
 * Stand-in for the game server, which can't be had here: TCP on 127.0.0.1. A client first sends
 * "username session\n", then commands joined by ';' with no line end: "G a" accelerates along the
 * heading, "R r" turns, "D" slows. To every connection the server sends one line a boat,
 * "username x z rotation velocityX velocityY forceRot\n": at once when a boat joins, and for
 * every boat after each batch of commands. Alone: java stubs/server/GameServer.java PORT
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

	private static final Pattern COMMAND = Pattern.compile("([GRD])(?: (-?[0-9.]+(?:E-?[0-9]+)?))?");
	private static final float MAX_SPEED = 2.8f, TURN = 3.0f, DEACCEL = 0.029f, EDGE = 490.0f;

	private final ServerSocket server;
	private final ArrayList<Boat> boats = new ArrayList<Boat>();

	private static class Boat {
		String username;
		float x, z, rotation, velocityX, velocityY, forceRot;
		Socket socket;

		String line() {
			return username + " " + x + " " + z + " " + rotation + " " + velocityX + " " + velocityY + " " + forceRot + "\n";
		}
	}

	public GameServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = server.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(socket);
							}
						}).start();
					}
				} catch (IOException e) {
					// the server was stopped
				}
			}
		}).start();
	}

	private void serve(Socket socket) {
		Boat boat = new Boat();
		boat.socket = socket;
		try {
			InputStream in = socket.getInputStream();
			StringBuilder hello = new StringBuilder();
			int c;
			while ((c = in.read()) != '\n') {
				if (c == -1) return;
				hello.append((char) c);
			}
			boat.username = hello.toString().trim().split(" ")[0];
			synchronized (this) {
				boat.x = 30.0f * boats.size();
				boats.add(boat);
				broadcast();
			}
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				Matcher m = COMMAND.matcher(new String(buf, 0, n, "UTF-8"));
				synchronized (this) {
					while (m.find()) apply(boat, m.group(1), m.group(2));
					move(boat);
					broadcast();
				}
			}
		} catch (IOException e) {
			// the connection is gone
		} finally {
			synchronized (this) {
				boats.remove(boat);
			}
			close(socket);
		}
	}

	private static void apply(Boat boat, String command, String arg) {
		if (command.equals("G") && arg != null) {
			double heading = Math.toRadians(boat.rotation);
			float accel = Float.parseFloat(arg);
			boat.velocityY += accel * (float) Math.cos(heading);
			boat.velocityX += accel * (float) Math.sin(heading);
			float speed = (float) Math.sqrt(boat.velocityX * boat.velocityX + boat.velocityY * boat.velocityY);
			if (speed > MAX_SPEED) {
				boat.velocityX *= MAX_SPEED / speed;
				boat.velocityY *= MAX_SPEED / speed;
			}
		} else if (command.equals("R") && arg != null) {
			// as on the boats of one player: a positive force turns the heading down
			boat.forceRot = -Float.parseFloat(arg) * TURN;
			boat.rotation = (boat.rotation - boat.forceRot + 360.0f) % 360.0f;
		} else if (command.equals("D")) {
			boat.velocityX *= 1.0f - DEACCEL;
			boat.velocityY *= 1.0f - DEACCEL;
			boat.forceRot = 0.0f;
		}
	}

	/**
	 * velocityY runs along x and velocityX along z; past the lake's edge the boat comes in on
	 * the far side.
	 */
	private static void move(Boat boat) {
		boat.x += boat.velocityY;
		boat.z += boat.velocityX;
		if (boat.x >= EDGE) boat.x = 1.0f - EDGE;
		else if (boat.x <= -EDGE) boat.x = EDGE - 1.0f;
		if (boat.z >= EDGE) boat.z = 1.0f - EDGE;
		else if (boat.z <= -EDGE) boat.z = EDGE - 1.0f;
	}

	private void broadcast() {
		StringBuilder lines = new StringBuilder();
		for (Boat b : boats) lines.append(b.line());
		byte[] data = lines.toString().getBytes();
		for (Boat b : boats) {
			try {
				OutputStream out = b.socket.getOutputStream();
				out.write(data);
				out.flush();
			} catch (IOException e) {
				// its own thread removes it
			}
		}
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/**
	 * Closes the server and every connection.
	 */
	public synchronized void stop() throws IOException {
		server.close();
		for (Boat b : boats) close(b.socket);
	}

	public static void main(String[] args) throws IOException {
		new GameServer(Integer.parseInt(args[0]));
	}
}
