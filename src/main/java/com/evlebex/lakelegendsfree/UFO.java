/*
 * Moves UFOs around closed loops of waypoints in the x-z plane. Each UFO keeps its position in the
 * translation slots of m_matrix, its waypoint list pts, and the index of the waypoint it is
 * heading for. On each call, moveUFOs runs over Globals.ufoList and steers each UFO toward its
 * waypoint. It advances the UFO by speed, switches to the next waypoint when close, and records
 * the distance to Globals.myBoat.
 */
package com.evlebex.lakelegendsfree;

import android.opengl.Matrix;

import java.util.ArrayList;

public class UFO {
    float[] m_matrix = new float[16];
    ArrayList<ufo_pt> pts = new ArrayList<ufo_pt>();
    float speed;
    float distToMyBoat;
    int curr_index;
    float rot;
    float r, g, b;

    public static class ufo_pt {
        float x, z;

        public ufo_pt(float x, float z) {
            this.x = x;
            this.z = z;
        }
    }

    public UFO() {
        Matrix.setIdentityM(m_matrix, 0);
        m_matrix[13] = -149.5031f;
        // Translating an identity matrix by 12.5 in y raises the height to -137.0031.
        Matrix.translateM(m_matrix, 0, 0, 12.5f, 0);

        curr_index = 0;
        rot = 0;
    }

    static void moveUFOs() {
        int iEnd = Globals.ufoList.size();
        for (int i = 0; i < iEnd; i++) {
            UFO ufo = Globals.ufoList.get(i);
            float x = ufo.m_matrix[12];
            float y = ufo.m_matrix[13];
            float z = ufo.m_matrix[14];

            // Rebuilding from the position alone drops the previous step's rotation.
            Matrix.setIdentityM(ufo.m_matrix, 0);
            Matrix.translateM(ufo.m_matrix, 0, x, y, z);

            ufo_pt pt = ufo.pts.get(ufo.curr_index);
            // Taking the angle from the waypoint to the UFO, adding 90 and rotating by its
            // negative about y points local +z at the waypoint. The next translate therefore moves
            // the UFO speed units toward it.
            float desiredAngle = (float) Globals.LimitDegrees(Globals.toDegrees(Math.atan2(z - pt.z, x - pt.x)) + 90);
            Matrix.rotateM(ufo.m_matrix, 0, -desiredAngle, 0, 1, 0);

            Matrix.translateM(ufo.m_matrix, 0, 0f, 0f, ufo.speed);

            // Only the translation is copied back, so the stored matrix stays unrotated; the
            // heading is recomputed on the next call.
            float[] posMatrix = new float[16];
            Matrix.setIdentityM(posMatrix, 0);
            Matrix.translateM(posMatrix, 0, ufo.m_matrix[12], ufo.m_matrix[13], ufo.m_matrix[14]);
            System.arraycopy(posMatrix, 0, ufo.m_matrix, 0, 16);

            // Distance is measured from the position before this step's move. Within 2 units the
            // next waypoint is chosen, wrapping to 0 after the last; pts must be non-empty, or the
            // get above throws.
            float dist = (float) Math.sqrt(Math.pow(x - pt.x, 2) + Math.pow(z - pt.z, 2));
            if (dist <= 2f) {
                ufo.curr_index++;
                if (ufo.curr_index >= ufo.pts.size()) {
                    ufo.curr_index = 0;
                }
            }

            // update dist
            ufo.distToMyBoat = (float) Math.sqrt(Math.pow(ufo.m_matrix[12] - Globals.myBoat.m_matrix[12], 2) +
                    Math.pow(ufo.m_matrix[13] - Globals.myBoat.m_matrix[13], 2) +
                    Math.pow(ufo.m_matrix[14] - Globals.myBoat.m_matrix[14], 2));
        }
    }
}
