/*
 * Holds a model matrix: identity, with vertical translation fixed at a constant.
 */
package com.evlebex.lakelegendsfree;

import android.opengl.Matrix;

public class Orb {

    float[] m_matrix = new float[16];

    public Orb() {
        Matrix.setIdentityM(m_matrix, 0);
        m_matrix[13] = -146.10309f;
    }
}
