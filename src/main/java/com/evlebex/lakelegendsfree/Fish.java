/*
 * Moves a fish along a circular path by advancing its model matrix in small steps.
 */
package com.evlebex.lakelegendsfree;

import android.opengl.Matrix;

public class Fish {

	static final float FISH_SPEED = 0.005f;
	public float[] m_fMatrix = new float[16];
	public int m_iFishType;
	public Model m_Model;
	
	public Fish(int iFishType, Model model) {
		m_iFishType = iFishType;
		m_Model = model;
		Matrix.setIdentityM(m_fMatrix, 0);
	}
	
	/**
	 * Each call turns 0.5 degrees about Y, then steps FISH_SPEED along the turned X axis, so 720
	 * calls make one loop of about 3.6 units.
	 */
	public void MoveFish(float fFactor) {
		
		Matrix.rotateM(m_fMatrix, 0, 0.5f, 0, 1, 0);
		
		Matrix.translateM(m_fMatrix, 0, FISH_SPEED, 0, 0);
		
	}
	
}
