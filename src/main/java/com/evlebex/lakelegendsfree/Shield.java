/*
 * Holds a shield pickup's model matrix at a fixed height; reposition moves it to a random spot in
 * the ±480 square.
 */
package com.evlebex.lakelegendsfree;

import android.opengl.Matrix;

public class Shield {

    float[] m_matrix = new float[16];
    public long visible = 0; // by default invisible
    public Shield() {
        Matrix.setIdentityM(m_matrix, 0);
        m_matrix[13] = -146.10309f;
    }

    void reposition() {
        m_matrix[12] = (float)Globals.RandRange(-480.0, 480.0);
        m_matrix[14] = (float)Globals.RandRange(-480.0, 480.0);
    }
}
