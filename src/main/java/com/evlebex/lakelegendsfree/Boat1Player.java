/*
 * Runs the per-frame simulation of boats on a square lake. MoveBoats steers each boat in
 * Globals.boatList: the player's boat follows boost and tilt input, and every other boat chases
 * the player and shoots at it. Each boat then calls moveBoat, which builds a candidate pose in
 * m_moveMatrix, handles edge wrapping, projectile hits and boat overlaps through updateCollisions,
 * and commits the pose to m_matrix. Hits are queued in the shared static collisions list.
 * playSounds1 reads that list for bump volume, and handleCollisions then turns it into velocity
 * and spin impulses and empties it, so the two calls must stay in that order.
 */
package com.evlebex.lakelegendsfree;

import android.opengl.Matrix;

import java.util.ArrayList;

public class Boat1Player extends IBoat{

	/**
	 * One queued impulse for boat1. colAngle is the world direction from boat1 toward whatever hit
	 * it, hitAngle is that direction taken relative to boat1's heading, and boat2 is the other
	 * boat, or null when a projectile hit.
	 */
	public class Collision {
		float hitAngle = 0.0f;
		float colAngle = 0.0f;  
		Boat1Player boat1 = null;
		Boat1Player boat2 = null;
		boolean newCol = true;
		float force = 0.0f;
	}

	
	/**
	 * Shared by all boats. updateCollisions fills it during the frame, and handleCollisions
	 * empties it at the end of MoveBoats.
	 */
	static private ArrayList<Collision> collisions = new ArrayList<Collision>();

	/**
	 * A zero distfromorigin turns off the return-to-origin rule in MoveBoats for this boat.
	 */
	public Boat1Player(Model m, Model fM)
	{	
		float[] p = {.0f,.0f,.0f};
		init(m, fM, p, .0f);
	}

	public Boat1Player(Model m, Model fM, float[] origin, float distfromorigin)
	{	
		init(m, fM, origin, distfromorigin);
	}

	private void init(Model m, Model fM, float[] origin, float distfromorigin)
	{
		Matrix.setIdentityM(m_matrix, 0);
		m_model = m;
		m_frameModel = fM;
		// Sets the height before the matrix rebuild, because updateRotation keeps the translation
		// and resets only the rotation.
		m_matrix[13]= -149.0031f;
		m_boatRotate = (float)Globals.LimitDegrees(270);
		updateRotation(m_boatRotate);

		m_maxSpeed = 1.4f;
		m_accelSpeed = .01f;
		m_deaccelSpeed = .0145f;

		velocityY = velocityX = 0.0f;
		m_boatRotate = m_forceRot = 0.0f;
		boatRotate = .02f;
		maxRot = 6.0f;
		rotDec = .03f;
		mass = 1.0f;

		// The doubling makes the effective rates 0.02 for acceleration and 0.029 for deceleration.
		m_accelSpeed *= 2;
		m_deaccelSpeed *= 2;
		
		m_origin[0] = origin[0];
		m_origin[1] = origin[1];
		m_origin[2] = origin[2];
		m_distfromorigin = distfromorigin;
	}

	/**
	 * Keeps the translation of m, drops any earlier rotation and applies only the current heading
	 * about the Y axis.
	 */
	public void rotateMatrix(float[] m)
	{
		float x = m[12];
		float y = m[13];
		float z = m[14];

		Matrix.setIdentityM(m, 0);
		Matrix.translateM(m, 0, x, y, z);

		Matrix.rotateM(m, 0, -m_boatRotate, 0.0f, 1.0f, 0.0f);
	}

	/**
	 * The heading moves by -rot, so heading 90 with rot 10 gives 80. Rebuilding the matrix from
	 * its translation each time stops rotations from piling up in it.
	 */
	public void updateRotation(float rot)
	{
		m_boatRotate += -rot;
		m_boatRotate = (float) Globals.LimitDegrees(m_boatRotate);
		float x = m_matrix[12];
		float y = m_matrix[13];
		float z = m_matrix[14];
		Matrix.setIdentityM(m_matrix, 0);
		Matrix.translateM(m_matrix, 0, x, y, z);
		Matrix.rotateM(m_matrix, 0, -m_boatRotate, 0.0f, 1.0f, 0.0f);
	}

	/**
	 * Same as updateRotation, but only for the candidate m_moveMatrix, and it leaves m_boatRotate
	 * unchanged until moveBoat commits the turn.
	 */
	public void updateMoveRotation(float rot)
	{
		rot = (float) Globals.LimitDegrees(m_boatRotate + -rot);
		float x = m_moveMatrix[12];
		float y = m_moveMatrix[13];
		float z = m_moveMatrix[14];
		Matrix.setIdentityM(m_moveMatrix, 0);
		Matrix.translateM(m_moveMatrix, 0, x, y, z);
		Matrix.rotateM(m_moveMatrix, 0, -rot, 0.0f, 1.0f, 0.0f);
	}

	/**
	 * Crossing ±490 on x or z wraps the candidate to ∓489, so x = 491 becomes -489. It returns -1
	 * when there is no crossing or when the wrap succeeds. It returns the edge index (0/1 for x,
	 * 2/3 for z, with the last matching check winning) only when the wrapped spot is blocked by
	 * another boat.
	 */
	public int isBoatInLake()
	{
		float[] bkup = new float[16];
		int ret = -1;

		System.arraycopy(m_moveMatrix, 0, bkup, 0, 16);
		// Wrap the boat around to the opposite edge of the lake
		boolean warped = false;
		if (m_moveMatrix[12] >= 490.0f)
		{
			m_moveMatrix[12] = -489.0f;
			warped = true;
			ret = 0;
		}
		if (m_moveMatrix[12] <= -490.0f)
		{
			m_moveMatrix[12] = 489.0f;
			warped = true;
			ret = 1;
		}
		if (m_moveMatrix[14] >= 490.0f)
		{
			m_moveMatrix[14] = -489.0f;
			warped = true;
			ret = 2;
		}
		if (m_moveMatrix[14] <= -490.0f)
		{
			m_moveMatrix[14] = 489.0f;
			warped = true;
			ret = 3;
		}

		if (warped)
		{
			if (canMoveto())
			{
				Globals.PlaySoundSafe(Globals.warpSnd, 1.0f, false);
			}
			else
			{
				// The candidate pose is restored, so the boat stays past the edge and the caller
				// treats that edge as a wall.
				System.arraycopy(bkup, 0, m_moveMatrix, 0, 16);
				return ret;
			}
		}
		return -1;
	}


	/**
	 * Each queued force pushes boat1 along -(cos, sin) of colAngle, which is away from the hit,
	 * and adds spin of tan(hitAngle)·force·5. Each value is clamped to [-1, 1], so a projectile's
	 * force of 100 gives a full push of magnitude 1.
	 */
	private static void handleCollisions()
	{
		int sz = collisions.size();
		for (int i = 0; i < sz; ++i)
		{
			Collision col = collisions.get(i);
			if (col.force > .0f) 
			{
				col.boat1.velocityY += -(Math.cos(Globals.toRad(col.colAngle)) * col.force);
				col.boat1.velocityX += -(Math.sin(Globals.toRad(col.colAngle)) * col.force);
				col.boat1.m_forceRot += Math.tan(Globals.toRad(Globals.LimitDegrees(col.hitAngle))) * (col.force * 5.0);
				if (col.boat1.velocityY < .0f) col.boat1.velocityY = Math.max(col.boat1.velocityY, -1.0f);
				else col.boat1.velocityY = Math.min(col.boat1.velocityY, 1.0f);
				if (col.boat1.velocityX < .0f) col.boat1.velocityX = Math.max(col.boat1.velocityX, -1.0f);
				else col.boat1.velocityX = Math.min(col.boat1.velocityX, 1.0f);
				if (col.boat1.m_forceRot < .0f) col.boat1.m_forceRot = Math.max(col.boat1.m_forceRot, -1.0f);
				else col.boat1.m_forceRot = Math.min(col.boat1.m_forceRot, 1.0f);
				// After this loop every entry has force ≤ 0, so the removal pass below empties the
				// whole list.
				col.force = .0f;
			}
		}

		if (collisions.size() > 0)
		{
			// Removing from the back keeps the indices not yet visited valid.
			for (int i = collisions.size() - 1; i >= 0; --i)
			{
				Collision col = collisions.get(i);
				if (col.force <= .0f)
				{
					collisions.remove(i);
				}
			}
		}

	}

	/**
	 * Runs the cheap sphere test first and the detailed frame-model test only on overlap. It
	 * compares this boat's candidate pose against each other boat's m_moveMatrix.
	 */
	public boolean canMoveto()
	{
		float[] colPt = new float[3];

		int iEnd = Globals.boatList.size();
		for (int i = 0; i < iEnd; ++i)
		{
			Boat1Player boat2 = (Boat1Player) Globals.boatList.get(i);
			if (this == boat2) continue;
			
			if (Model.doSpheresOverlap(m_frameModel, m_moveMatrix[12], m_moveMatrix[13], m_moveMatrix[14], 
					boat2.m_frameModel, boat2.m_moveMatrix[12], boat2.m_moveMatrix[13], boat2.m_moveMatrix[14]))
			{
				if (Model.doesModelCollide2(m_frameModel, m_moveMatrix, boat2.m_frameModel, boat2.m_moveMatrix, colPt))
				{
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns 4 when an edge blocks the move, 1 after any hit (which can replace a 4), and 0 when
	 * nothing happened or the game ended.
	 */
	public int updateCollisions(float force)
	{
		int ret = 0;

		float[] colPt = new float[3];

		if (isBoatInLake() != -1) ret = 4;
		
		for (int i = Globals.projectileList.size()-1; i >= 0; --i)
		{
			Projectile projectile = Globals.projectileList.get(i);
			// Projectiles are tested against the committed pose m_matrix, using a 10×10 square
			// around the projectile on x and z.
			if (m_matrix[12] >= (projectile.m_matrix[12] - 5.0f) && m_matrix[12] <= (projectile.m_matrix[12] + 5.0f) &&
					m_matrix[14] >= (projectile.m_matrix[14] - 5.0f) && m_matrix[14] <= (projectile.m_matrix[14] + 5.0f))
			{
				// An active shield reverses the projectile's direction instead of consuming it,
				// and the break skips the remaining projectiles for this frame.
				if (this == Globals.myBoat && Globals.myBoat.shield > Globals.currTimestamp)
				{
					projectile.m_cos = -projectile.m_cos;
					projectile.m_sin = -projectile.m_sin;
					break;
				}
				else
				{
					Globals.projectileList.remove(i);
					if (this != Globals.myBoat)
					{
						// A boat other than the player is frozen for 10000 timestamp units.
						// MoveBoats and accelerate skip steering, shooting and thrust for a frozen
						// boat.
						frozenTime = Globals.currTimestamp + 10000;
						Globals.score += 100;
					}
					else if (this == Globals.myBoat && !invincable) 
					{
						--Globals.numLives;
						Globals.PlaySoundSafe(Globals.ouchSnd, 1.0f, false);
						if (Globals.numLives <= 0) 
						{
							Globals.Gameover();
							return 0;
						}
						Globals.colFlash = true;
						Globals.myBoat.invincable = true;
						Globals.flashFinish = Globals.currTimestamp + 250;
						Globals.invincableFinish = Globals.currTimestamp + 4000;
					}
					colPt[0] = projectile.m_matrix[12]; colPt[1] = projectile.m_matrix[13]; colPt[2] = projectile.m_matrix[14];
					// The direction from the boat to the projectile comes from atan2(dz, dx). For
					// example, heading 30 with direction 90 gives 360 - 30 + 90 = 420 for hitAngle
					// before LimitDegrees.
					float ophitAngle = (float)Globals.LimitDegrees(Globals.toDegrees(Math.atan2(colPt[2] - m_matrix[14], colPt[0] - m_matrix[12])));
					float opcolAngle = (float)Globals.LimitDegrees(360.0f + ophitAngle);
					ophitAngle = (float)Globals.LimitDegrees(360.0f - (float)Globals.LimitDegrees(m_boatRotate) + ophitAngle);

					Collision opcol = new Collision();
					collisions.add(opcol);
					opcol.force = 100.0f;
					opcol.colAngle = opcolAngle;
					opcol.hitAngle = ophitAngle;
					opcol.boat1 = this;
					opcol.boat2 = null;
					opcol.newCol = true;
					ret = 1;
				}

			}
		}
		
		float[] tempMatrix2 = new float[16];
		int iEnd = Globals.boatList.size();
		for (int i = 0; i < iEnd; ++i)
		{
			Boat1Player boat2 = (Boat1Player) Globals.boatList.get(i);
			if (this == boat2) continue;

			if (Model.doSpheresOverlap(m_frameModel, m_moveMatrix[12], m_moveMatrix[13], m_moveMatrix[14],
					boat2.m_frameModel, boat2.m_moveMatrix[12], boat2.m_moveMatrix[13], boat2.m_moveMatrix[14]))
			{
				// While the player's shield is active, a sphere overlap alone counts as a hit, and
				// the detailed model test is skipped.
				if (((boat2 == Globals.myBoat || this == Globals.myBoat) && Globals.myBoat.shield > Globals.currTimestamp) ||
						Model.doesModelCollide2(m_frameModel, m_moveMatrix, boat2.m_frameModel, boat2.m_moveMatrix, colPt))
				{
					// A life is lost only when the player is in the contact, has no shield and no
					// invincibility, and neither boat is frozen.
					if ((this == Globals.myBoat || boat2 == Globals.myBoat) && Globals.myBoat.shield <= Globals.currTimestamp
							&& !Globals.myBoat.invincable && boat2.frozenTime < Globals.currTimestamp && this.frozenTime < Globals.currTimestamp)
					{
						--Globals.numLives;
						Globals.PlaySoundSafe(Globals.ouchSnd, 1.0f, false);
						if (Globals.numLives <= 0)
						{
							Globals.Gameover();
							ret = 0;
							break;
						}
						Globals.colFlash = true;
						Globals.myBoat.invincable = true;
						Globals.flashFinish = Globals.currTimestamp + 250;
						Globals.invincableFinish = Globals.currTimestamp + 4000;
					}
					col = true;
					colForce = force;
					boat2.col = true;
					boat2.colForce = force;
					// This overwrites whatever doesModelCollide2 wrote into colPt. The angle below
					// is measured from boat2 toward this boat, so boat2 is pushed away from it.
					colPt[0] = m_matrix[12]; colPt[1] = m_matrix[13]; colPt[2] = m_matrix[14];
					float hitAngle = (float)Globals.LimitDegrees(Globals.toDegrees(Math.atan2(colPt[2] - boat2.m_matrix[14], colPt[0] - boat2.m_matrix[12])));
					float colAngle = (float)Globals.LimitDegrees(360.0 + hitAngle);
					hitAngle = (float)Globals.LimitDegrees(360.0f - (float)Globals.LimitDegrees(boat2.m_boatRotate) + hitAngle);

					Collision col = new Collision();
					collisions.add(col);
					col.hitAngle = hitAngle;
					col.colAngle = colAngle;
					col.boat1 = boat2;
					col.boat2 = this;
					col.newCol = true;
					// The moving boat passes its full force to boat2 and keeps a third of it as
					// recoil (see opcol below).
					col.force = mass * force;
					System.arraycopy(boat2.m_matrix, 0, tempMatrix2, 0, 16);
					colPt[0] = tempMatrix2[12]; colPt[1] = tempMatrix2[13]; colPt[2] = tempMatrix2[14];
					float ophitAngle = (float)Globals.LimitDegrees(Globals.toDegrees(Math.atan2(colPt[2] - m_matrix[14], colPt[0] - m_matrix[12])));
					float opcolAngle = (float)Globals.LimitDegrees(360.0f + ophitAngle);
					ophitAngle = (float)Globals.LimitDegrees(360.0f - (float)Globals.LimitDegrees(m_boatRotate) + ophitAngle);

					Collision opcol = new Collision();
					collisions.add(opcol);
					opcol.force = (float) (force * (mass * .33));
					opcol.colAngle = opcolAngle;
					opcol.hitAngle = ophitAngle;
					opcol.boat1 = this;
					opcol.boat2 = boat2;
					opcol.newCol = true;
					ret =  1;
				}
			}
		}

		return ret;
	}

	/**
	 * The candidate starts at the committed translation. velocityY is added on world x and
	 * velocityX on world z, before the heading is reapplied.
	 */
	public void moveBoat()
	{
		System.arraycopy(m_matrix, 0, m_moveMatrix, 0, 16);
		float x = m_moveMatrix[12];
		float y = m_moveMatrix[13];
		float z = m_moveMatrix[14];
		Matrix.setIdentityM(m_moveMatrix, 0);
		Matrix.translateM(m_moveMatrix, 0, x, y, z);
		// Translate the model according to the velocity
		if (this.velocityY != .0f) Matrix.translateM(m_moveMatrix, 0, this.velocityY, 0.0f, 0.0f);
		if (this.velocityX != .0f) Matrix.translateM(m_moveMatrix, 0, 0.0f, 0.0f, this.velocityX);

		Matrix.rotateM(m_moveMatrix, 0, -this.m_boatRotate, 0.0f, 1.0f, 0.0f);

		int edge = this.isBoatInLake();
		// At a blocked edge, the move is redone from the committed pose, and the coordinate on the
		// blocked axis is reset. This lets the boat slide along the wall instead of stopping.
		if (edge != -1)
		{
			float prevY, prevX, bX, bY, bZ;
			System.arraycopy(m_matrix, 0, m_moveMatrix, 0, 16);
			prevY = m_moveMatrix[12];
			prevX = m_moveMatrix[14];

			bX = m_moveMatrix[12];
			bY = m_moveMatrix[13];
			bZ = m_moveMatrix[14];

			Matrix.setIdentityM(m_moveMatrix, 0);
			Matrix.translateM(m_moveMatrix, 0, bX, bY, bZ);
			if (this.velocityY != .0f) Matrix.translateM(m_moveMatrix, 0, this.velocityY, 0.0f, 0.0f);
			if (this.velocityX != .0f) Matrix.translateM(m_moveMatrix, 0, 0.0f, 0.0f, this.velocityX);
			if (edge <= 1) m_moveMatrix[12] = prevY;
			else m_moveMatrix[14] = prevX;

			this.rotateMatrix(m_moveMatrix);
			if (this.m_forceRot != .0f) this.updateMoveRotation(m_forceRot);
		}
		else
		{
			if (this.m_forceRot != .0f) this.updateMoveRotation(m_forceRot);
		}
		if (this.velocityX != 0.0f || this.velocityY != 0.0f || this.m_forceRot != .0f)
		{
			float speed = (float) Math.sqrt(this.velocityY * this.velocityY + this.velocityX * this.velocityX);
			// Spin also counts as impact force, so speed 0.6 with spin 2 gives max(1.0, 0.6) =
			// 1.0.
			float force = Math.max(Math.abs(this.m_forceRot) * .5f, speed);
			this.col = false;
			int ret = this.updateCollisions(force);
			// Only a clear result commits both the pose and the turn. A hit (ret 1) commits
			// neither, so the queued impulses apply on the next frame.
			if (ret == 0) 
			{
				this.updateRotation(this.m_forceRot);
				System.arraycopy(this.m_moveMatrix, 0, this.m_matrix, 0, 16);
				// distToMyBoat drives the distance-based sound volumes in playSounds1.
				if (this != Globals.myBoat) this.distToMyBoat = (float) Math.sqrt(Math.pow(this.m_matrix[12] - Globals.myBoat.m_matrix[12],2) + Math.pow(this.m_matrix[13] - Globals.myBoat.m_matrix[13],2) + Math.pow(this.m_matrix[14] - Globals.myBoat.m_matrix[14],2));
			}
			else if (ret == 4)
			{
				// At a blocked edge the translation is discarded, but the turn is still applied.
				System.arraycopy(this.m_matrix, 0, this.m_moveMatrix, 0, 16);
				this.updateRotation(m_forceRot);
				if (this != Globals.myBoat) this.distToMyBoat = (float) Math.sqrt(Math.pow(this.m_matrix[12] - Globals.myBoat.m_matrix[12],2) + Math.pow(this.m_matrix[13] - Globals.myBoat.m_matrix[13],2) + Math.pow(this.m_matrix[14] - Globals.myBoat.m_matrix[14],2));
			}
		}
	}

	/**
	 * Velocity decays by the fraction deaccelSpeed of itself each call (1.0 becomes 0.971 at the
	 * default 0.029) and snaps to zero inside ±0.001. Spin moves toward zero by rotDec without
	 * crossing it. An argument of 0 means use m_deaccelSpeed. The result tells whether anything
	 * was moving.
	 */
	public boolean deaccelBoat(float deaccelSpeed)
	{
		if (velocityX != 0.0f || velocityY != 0.0f || m_forceRot != .0f)
		{
			if (deaccelSpeed == .0f) deaccelSpeed = m_deaccelSpeed;

			if (velocityY != 0.0f)
			{
				if (velocityY > 0.0f)  
				{
					velocityY -= Math.abs(velocityY) * deaccelSpeed;
					if (velocityY < 0.001f) velocityY = 0.0f;
				}
				else if (velocityY < .0f)
				{
					velocityY += Math.abs(velocityY) * deaccelSpeed;
					if (velocityY > -0.001f) velocityY = 0.0f;
				}
			}

			if (velocityX != 0.0f)
			{
				if (velocityX > 0.0f)  
				{
					velocityX -= Math.abs(velocityX) * deaccelSpeed;
					if (velocityX < 0.001f) velocityX = 0.0f;
				}
				else if (velocityX < .0f)
				{
					velocityX += Math.abs(velocityX) * deaccelSpeed;
					if (velocityX > -0.001f) velocityX = 0.0f;
				}
			}

			if (m_forceRot != 0.0f)
			{
				if (m_forceRot < .0f)  
				{
					m_forceRot += rotDec;
					if (m_forceRot > 0.0f) m_forceRot = 0.0f;
				}
				else if (m_forceRot > .0f)
				{
					m_forceRot -= rotDec;
					if (m_forceRot < 0.0f) m_forceRot = 0.0f;
				}
			}
			return true;
		}
		return false;
	}


	public void accelerate(float accel, float max)
	{
		// Mild drag applies every call, even to a frozen boat.
		deaccelBoat(m_deaccelSpeed * .55f);

		// accelerate
		if (this.frozenTime > Globals.currTimestamp) return;
		float speed = (float) Math.sqrt(velocityY * velocityY + velocityX * velocityX);

		// The cap is checked before the step is added, so speed can pass max by one step.
		if (speed < max)
		{
			if (accel < .0f) {
				// A negative accel thrusts opposite the heading with magnitude |accel|.
				this.velocityY += Math.abs(accel) * Math.cos(Globals.toRad(Globals.LimitDegrees(m_boatRotate + 180)));
				this.velocityX += Math.abs(accel) * Math.sin(Globals.toRad(Globals.LimitDegrees(m_boatRotate + 180)));
			}
			else {
				this.velocityY += accel * Math.cos(Globals.toRad(m_boatRotate));
				this.velocityX += accel * Math.sin(Globals.toRad(m_boatRotate));
			}
		}
	}

	void shoot()
	{
		// The cooldown is 2000 for other boats and 100 for the player, and the player is also
		// limited to 10 live projectiles.
		if (this.shootTime < Globals.currTimestamp)
		{
			if (this != Globals.myBoat) this.shootTime = Globals.currTimestamp + 2000;
			else
			{
				if (Projectile.getProjectileCount(this) >= 10) return;
				this.shootTime = Globals.currTimestamp + 100;
			}

			Globals.PlaySoundSafe(Globals.laserSnd, 1.0f, false);
			float angle = (float) Globals.LimitDegrees(m_boatRotate + 180);
			// Since angle is the heading plus 180, subtracting 8·(cos, sin) of it places the
			// projectile 8 units ahead of the boat.
			Projectile projectile = new Projectile(this, (float) (m_matrix[12] - (Math.cos(Globals.toRad(angle)) * 8)), (float) (m_matrix[14] - (Math.sin(Globals.toRad(angle)) * 8)), angle);
			Globals.projectileList.add(projectile);
		}
	}

	/**
	 * The bob rocks tilt between just above 5 and just below -4, in steps of max(0.2, 0.3·speed).
	 * At speed 1.4 that step is 0.42.
	 */
	private void tiltBoat()
	{
		float speed = (float) Math.sqrt(velocityY * velocityY + velocityX * velocityX);
		if (tiltDir == 0)
		{
			this.tilt += Math.max(.2f, .3f * speed);
		}
		else if (tiltDir == 1)
		{
			this.tilt -= Math.max(.2f, .3f * speed);
		}

		if (tilt > 5.0f) tiltDir = 1;
		else if (tilt < -4.0f) tiltDir = 0;
	}

	/**
	 * A positive r adds negative spin of boatRotate·|r|, and a negative r adds positive spin. The
	 * cap is checked before adding, so maxRot can be passed by one step.
	 */
	public void rotateBoat(float r)
	{
		if (r > .0f) {
			if (this.m_forceRot > -maxRot) this.m_forceRot += (-this.boatRotate * Math.abs(r));
		}
		else if (r < .0f) {
			if (this.m_forceRot < maxRot) this.m_forceRot += (this.boatRotate * Math.abs(r));
		}
	}

	public static void playSounds1()
	{
		float jawsVolume = .0f;
		// The nearest enemy within 100 sets the volume 1 - d/100, scaled by 1.7. At d = 70 this
		// gives 0.51, which is above 0.25, so the close track plays and the far track is muted.
		for (int i = 0, iEnd = Globals.boatList.size(); i < iEnd; ++i)
		{
			IBoat boat = Globals.boatList.get(i);
			if (boat != Globals.myBoat && boat.distToMyBoat < 100.0f)
			{
				jawsVolume = Math.max(jawsVolume, 1.0f - (boat.distToMyBoat / 100.0f));
			}
		}
		jawsVolume *= 1.7;
		if (!Globals.loRez)
		{
			if (jawsVolume > .25)
			{
				Globals.PlaySoundSafe(Globals.jawsFarSnd, .0f, true);
				Globals.PlaySoundSafe(Globals.jawsCloseSnd, jawsVolume, true);
			}
			else
			{
				Globals.PlaySoundSafe(Globals.jawsFarSnd, jawsVolume, true);
				Globals.PlaySoundSafe(Globals.jawsCloseSnd, .0f, true);
			}
		}

		float maxMotorVolume = .0f;
		float maxBumpVolume = .0f;
		for (int i = 0, iEnd = Globals.boatList.size(); i < iEnd; ++i)
		{
			IBoat boat = Globals.boatList.get(i);

			if (boat.m_accel)
			{
				float dist = .0f;
				if (boat != Globals.myBoat) dist = boat.distToMyBoat;
				// The player's own motor counts at distance 0, which gives 0.8.
				if (dist <= 60)
				{
					maxMotorVolume = Math.max(maxMotorVolume, .8f * (1.0f - dist / 60));
				}
			}
		}
		// This reads forces before handleCollisions zeroes them. The volume is force divided by
		// max speed, faded over 60 units.
		for (int i = 0, iEnd = Boat1Player.collisions.size(); i < iEnd; ++i)
		{
			Boat1Player.Collision col = Boat1Player.collisions.get(i);
			if (col.force > .0f) 
			{
				float dist = .0f;
				Boat1Player boat1 = col.boat1;
				if (boat1 != Globals.myBoat) dist = boat1.distToMyBoat;

				if (dist <= 60.0f)
				{
					float factor = col.force / boat1.m_maxSpeed;
					maxBumpVolume = Math.max(maxBumpVolume, factor * (1.0f - dist / 60));
				}
			}
		}


		float ufoVolume = .0f;
		for (int i = 0, iEnd = Globals.ufoList.size(); i < iEnd; ++i)
		{
			// Starting from zero, the max keeps this value non-negative even for UFOs beyond 90
			// units.
			ufoVolume = Math.max(ufoVolume, 1.0f - Globals.ufoList.get(i).distToMyBoat / 90);
		}
		ufoVolume *= 1.4f;
		if (!Globals.loRez)
			Globals.PlaySoundSafe(Globals.ufoSnd, ufoVolume, true);

		// The theme song is ducked by the louder of the jaws and UFO volumes, but never below 0.3.
		float volume = 1.0f - Math.min(.7f, Math.max(jawsVolume, ufoVolume));
		Globals.themeSong.setVolume(volume, volume);
		Globals.PlaySoundSafe(Globals.motorSound, maxMotorVolume, true);
		if (maxBumpVolume > .0f)
		{
			Globals.PlaySoundSafe(Globals.boatBumpSound, maxBumpVolume, false);
		}
	}
	
	public static void MoveBoats()
	{
		for (int i = 0; i < Globals.boatList.size(); ++i)
		{
			Boat1Player boat = (Boat1Player) Globals.boatList.get(i);
			boat.m_accel = false;
			boolean deaccelSent = false;

			if (boat == Globals.myBoat)
			{

				// A boost is a single frame of thrust 7, with the speed cap raised to 2.5 times
				// the maximum.
				if (Globals.boost)
				{
					boat.accelerate(7.0f, boat.m_maxSpeed * 2.5f);
					Globals.boost = false;
				}
				else 
				{
					boat.m_accel = true;
					deaccelSent = true;
					boat.accelerate(boat.m_accelSpeed * Globals.accelFactor, boat.m_maxSpeed);
				}

				// Tilt beyond the ±0.5 dead zone steers with a factor up to 1, scaled by 5 times
				// the speed. For example, factor 0.5 at speed 1 calls rotateBoat(-2.5), which adds
				// spin of +0.05.
				if (Globals.accelX > 0.5f)
				{
					boat.m_accel = true;
					float minX = Math.min(Globals.accelX, Globals.accelMax);
					float factor = minX / Globals.accelMax;

					boat.rotateBoat(-factor * (5.0f * (float)Math.sqrt(boat.velocityX * boat.velocityX + boat.velocityY * boat.velocityY)));
				}
				else if (Globals.accelX < -0.5f)
				{
					boat.m_accel = true;
					float maxX = Math.max(Globals.accelX, -Globals.accelMax);
					float factor = maxX / -Globals.accelMax;

					boat.rotateBoat(-factor * (-5.0f * (float)Math.sqrt(boat.velocityX * boat.velocityX + boat.velocityY * boat.velocityY)));
				}
				else if (boat.m_forceRot != .0) if (!deaccelSent) boat.deaccelBoat(.0f);
			}
			else
			{
				boat.m_accel = true;
				boat.accelerate(boat.m_accelSpeed, boat.m_maxSpeed);
				float desiredAngle = (float)Globals.LimitDegrees(Globals.toDegrees(Math.atan2(Globals.myBoat.m_matrix[14] - boat.m_matrix[14], Globals.myBoat.m_matrix[12] - boat.m_matrix[12])));
				if (boat.m_distfromorigin != .0)
				{
					float distfromorigin = (float)Math.sqrt(Math.pow(boat.m_origin[0] - boat.m_matrix[12], 2) + Math.pow(boat.m_origin[2] - boat.m_matrix[14], 2));
					float myboatdistfromorigin = (float)Math.sqrt(Math.pow(boat.m_origin[0] - Globals.myBoat.m_matrix[12], 2) + Math.pow(boat.m_origin[2] - Globals.myBoat.m_matrix[14], 2));

					// If both the enemy and the player are farther from the enemy's origin than
					// its leash distance, the enemy heads back to the origin instead of chasing.
					if (distfromorigin > boat.m_distfromorigin && myboatdistfromorigin > boat.m_distfromorigin) desiredAngle = (float)Globals.LimitDegrees(Globals.toDegrees(Math.atan2(boat.m_origin[2] - boat.m_matrix[14], boat.m_origin[0] - boat.m_matrix[12])));
				}
				float R = Globals.toRad(desiredAngle) - Globals.toRad(boat.m_boatRotate);
				float rot;
				// This chooses the shorter turn. Heading 350 with target 10 gives R of about
				// -340°, which is beyond π, so rot is 1 and the heading rises past 360 to 10.
				if (Math.abs(R) < Math.PI)
				{
					rot = (R > .0f) ? 1 : -1;
				}
				else
				{
					rot = (R > .0f) ? -1: 1;
				}
				// New steering is added only while the spin magnitude is under 2, and the turn
				// rate grows with speed.
				if (Math.abs(boat.m_forceRot) < 2.0f) boat.rotateBoat(6.0f * rot * (float)Math.sqrt(boat.velocityX * boat.velocityX + boat.velocityY * boat.velocityY));

				if (Globals.LimitDegrees(desiredAngle - boat.m_boatRotate) < 20 && boat.frozenTime < Globals.currTimestamp)
				{
					boat.shoot();
				}
			}
			boat.moveBoat();

			if (!Globals.loRez)
			{
				// Every wavesLoop frames a copy of the pose is appended to the wake, and the
				// oldest copy is dropped beyond maxWaves.
				if (++boat.wavesCnt >= Globals.wavesLoop)
				{
					boat.wavesCnt = 0;
					float[] newM = new float[16];
					System.arraycopy(boat.m_matrix, 0, newM, 0, 16);
					boat.boatWave.add(newM);
					if (boat.boatWave.size() > Globals.maxWaves) boat.boatWave.remove(0);
				}
			}
			boat.tiltBoat();
		}
		// Sounds must run before handleCollisions clears the list. The impulses then take effect
		// in the next frame's moveBoat.
		playSounds1();
		handleCollisions();
	}

}
