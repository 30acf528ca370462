/*
 * Holds a transform that starts as identity with its Y translation, column-major index 13, set to
 * a fixed offset.
 */
package com.evlebex.lakelegendsfree;

import android.opengl.Matrix;

public class ExtraPlayer {

	float[] m_matrix = new float[16];
	
	public ExtraPlayer() {
		Matrix.setIdentityM(m_matrix, 0);
		m_matrix[13] = -146.10309f; 
	}
	
}
