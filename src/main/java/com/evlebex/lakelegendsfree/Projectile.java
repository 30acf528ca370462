/*
 * Represents a shot fired by a boat and kept in the shared Globals.projectileList. The constructor
 * caches the direction's cosine and sine and places the shot at (x, y) in the horizontal plane, at
 * a fixed height. moveProjectiles advances every shot on each call and drops those that leave the
 * ±490 square.
 */
package com.evlebex.lakelegendsfree;

import android.opengl.Matrix;

public class Projectile {

    IBoat m_boat;
    float[] m_matrix = new float[16];
    float m_cos, m_sin;

    public Projectile(IBoat b, float x, float y, float angle) {
        Matrix.setIdentityM(m_matrix, 0);
        // The angle is in degrees and converted by Globals.toRad; cos and sin are cached once
        // because the direction never changes.
        m_cos = (float)Math.cos(Globals.toRad(angle));
        m_sin = (float)Math.sin(Globals.toRad(angle));
        // World x goes in translation slot 12, and the y parameter goes in slot 14, the z axis.
        m_matrix[12] = x;
        m_matrix[13] = -147.2031f;
        m_matrix[14] = y;
        m_boat = b;
    }

    static int getProjectileCount(IBoat b) {
        int c = 0;
        int iEnd = Globals.projectileList.size();
        for (int i=iEnd-1; i>=0; i--) {
            Projectile projectile = Globals.projectileList.get(i);
            // Owners are compared by reference.
            if (projectile.m_boat == b)
                c++;
        }
        return c;
    }

    static void moveProjectiles() {
        // Iterates backwards so that removing index i does not shift entries still to be visited.
        for (int i=Globals.projectileList.size()-1;i>=0;i--) {
            Projectile projectile = Globals.projectileList.get(i);
            if (projectile.m_matrix[12] >= 490f)
                Globals.projectileList.remove(i);
            else if (projectile.m_matrix[12] <= -490f)
                Globals.projectileList.remove(i);
            else if (projectile.m_matrix[14] >= 490f)
                Globals.projectileList.remove(i);
            else if (projectile.m_matrix[14] <= -490f) {
                Globals.projectileList.remove(i);
            }
            else {
                // Moves 2 units per call opposite to (cos, sin), so angle 0 travels toward
                // negative x.
                projectile.m_matrix[12] -= projectile.m_cos * 2;
                projectile.m_matrix[14] -= projectile.m_sin * 2;
            }
        }
    }
}
