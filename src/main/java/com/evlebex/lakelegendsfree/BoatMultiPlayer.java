/*
 * Turns local input into text commands for networked boats and writes them to the shared socket
 * once per frame. MoveBoats walks Globals.boatList and casts each entry, so the list must hold
 * only BoatMultiPlayer objects. Each boat gets a fresh toSend list, which the private queueing
 * methods need before they run. The player's boat queues a "G" command every frame and an "R"
 * command on strong tilt; other boats may queue "D". Only Globals.myBoat writes, sending its
 * commands as one semicolon-joined string.
 */
package com.evlebex.lakelegendsfree;

import android.opengl.Matrix;

import java.util.ArrayList;

public class BoatMultiPlayer extends IBoat {

	/**
	 * Null until MoveBoats first assigns it, so deaccelBoat, accelerate and send fail if called
	 * earlier.
	 */
	private ArrayList<String> toSend;
	String username = "";
	
	public BoatMultiPlayer(Model m, Model f) {
		
		Matrix.setIdentityM(m_matrix, 0);
		m_model = m;
		m_frameModel = f;
		
	}
	
	private void deaccelBoat() {
		
		if (velocityX != 0 || velocityY != 0 || m_forceRot != 0) {
			toSend.add("D");
		}
		
	}
	
	private void accelerate (float accelspeed, float maxspeed) {
		
		toSend.add("G " + accelspeed);
		
	}
	
	/**
	 * Returns the first boat whose username matches ignoring case, or null when none does.
	 */
	public static BoatMultiPlayer getBoatFromUsername(String username) {
		
		for (IBoat b : Globals.boatList) {
			BoatMultiPlayer bp = (BoatMultiPlayer)b;
			if (bp.username.equalsIgnoreCase(username))
				return bp;
		}
		return null;
	}
	
	public void send() {
		// Only the player's own boat sends: the server applies every command on this socket to it.
		if (this != Globals.myBoat) return;
		String data = "";
		for (String d : toSend) {
			if (!data.equals(""))
				data += ";";
			data += d; 
		}
		Globals.socket.send(data);
	}
	
	public static void MoveBoats() {
		
		for (IBoat b : Globals.boatList) {
			
			BoatMultiPlayer boat = (BoatMultiPlayer)b;
			
			boat.m_accel = false;
			
			if (boat == Globals.myBoat) {
				
				boat.toSend = new ArrayList<String>();
				
				boat.m_accel = true;
				
				boat.accelerate(boat.m_accelSpeed, boat.m_maxSpeed);
				
				//Apply rotation force (steering)
				
				if (Globals.accelX > 1.0f) {
					boat.m_accel = true;
					// Tilt 2.0 gives min(2,3)/3 ≈ 0.667, sent as "R -0.6666667"; tilt -4 clamps to
					// -3 and sends "R 1.0".
					float m = Math.min(Globals.accelX, 3.0f);
					m = m / 3.0f;
					boat.toSend.add("R -"+m);					
				}
				else if (Globals.accelX < -1.0f) {
					boat.m_accel = true;
					float m = Math.max(Globals.accelX, -3.0f);
					m = m / -3.0f;
					boat.toSend.add("R "+m);
				}
				
				if (!boat.toSend.isEmpty())
					boat.send();
				
			} else {
				
				boat.toSend = new ArrayList<String>();
				
				boat.deaccelBoat();

				if (!boat.toSend.isEmpty())
					boat.send();
				
			}
			
		}
		
	}
	
}
