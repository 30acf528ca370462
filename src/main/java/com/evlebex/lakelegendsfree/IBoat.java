/*
 * Holds the per-boat state shared by all boat kinds: models, transform matrices, velocity and
 * rotation, colours, timers and splash and ripple effect lists. Fields are package-private so
 * classes in this package read and write them directly.
 */
package com.evlebex.lakelegendsfree;

import java.util.ArrayList;

public class IBoat {
	
	Model m_model = null;
	Model m_frameModel = null;
	float[] m_matrix = new float[16];
	float[] m_origin = new float[3];
	float[] m_moveMatrix = new float[16];
	boolean col = false;
	float m_distfromorigin;
	boolean m_accel = false;
	long shield = 0;
	float m_maxSpeed = 2.8f;
	float m_accelSpeed = 0.01f;
	float m_deaccelSpeed = 0.0145f;
	float velocityY = 0;
	float velocityX = 0;
	float m_boatRotate = 0;
	float m_forceRot = 0;
	float boatRotate = 0.02f;
	float maxRot = 3.0f;
	float rotDec = 0.02f;
	float mass = 1.0f;
	int mode = 0;
	float distToMyBoat = 0.0f;
	float boatRed = 0.0f;
	float boatBlue = 0.0f;
	float boatGreen = 0.0f;
	float miiRed = 1.0f;
	float miiGreen = 0.0f;
	float miiBlue = 0.0f;
	float colForce = 0.0f;
	float tilt = 0;
	int tiltDir = 0;
	boolean invincable = false;
	ArrayList<float[]> boatWave = new ArrayList<float[]>();
	int wavesCnt = 0;
	
	public long shootTime = 0;
	public long frozenTime = 0;
	
	/**
	 * One splash or ripple effect, with its force fixed at construction and its placement held in
	 * the public fields.
	 */
	public static class Splash {
		public float[] m_matrix = new float[16];
		public float pos;
		public float rot;
		public float height = 0;
		public float[] startPos = new float[3];
		public float force;
		public Splash(float f) {
			force = f;
		}
	}
	
	public ArrayList<Splash> splashes = new ArrayList<Splash>();
	public ArrayList<Splash> ripples = new ArrayList<Splash>();
	
	/**
	 * Being static, this is hidden, not overridden, by BoatMultiPlayer.MoveBoats; the class named
	 * in the call decides which runs.
	 */
	public static void MoveBoats() {
		
	}
	
}
