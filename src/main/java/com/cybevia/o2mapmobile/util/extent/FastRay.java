package com.cybevia.o2mapmobile.util.extent;

import com.cybevia.o2mapmobile.geometry.Line;
import com.cybevia.o2mapmobile.geometry.Vector;

/**
 * Tests a ray against axis-aligned boxes. The constructor stores the sign class of the direction
 * and the line equations of the ray's projection on the xy, yz and xz planes, so each intersects
 * call needs only comparisons and multiply-adds, with no division.
 */
public class FastRay extends Line {
	
	private Vector invDirection;
	/**
	 * Set once in the constructor on every path and never null afterwards; intersects branches on
	 * it to pick which box corners to compare.
	 */
	private RayOctant octant;
	
	/**
	 * slopeAB is dA/dB, the change in A per unit of B, so the projected line is A = slopeAB * B +
	 * offsetAB. For direction (-2, -1, -4), slopeYX = 0.5, slopeXY = 2, slopeZX = 2 and slopeXZ =
	 * 0.5. Scaling the direction by a positive factor leaves the slopes and the octant unchanged.
	 */
	private double slopeXY;
	private double slopeYX;
	private double slopeZY;
	private double slopeYZ;
	private double slopeXZ;
	private double slopeZX;
	
	/**
	 * offsetAB is the A value of that projected line at B = 0, computed from the origin, so it
	 * must be filled after the slopes it reads.
	 */
	private double offsetYX;
	private double offsetZX;
	private double offsetXY;
	private double offsetZY;
	private double offsetXZ;
	private double offsetYZ;
		
	public FastRay(Vector origin, Vector direction) {
		super(origin, direction);
		double dx = direction.x;
		double dy = direction.y;
		double dz = direction.z;
		// A zero component divides to an infinite reciprocal (negative infinity for -0.0) rather
		// than throwing. Slopes built from it become infinite, or NaN as 0 * Infinity, and so do
		// their offsets; intersects reads only slopes for planes where both components are
		// nonzero.
		double idx = 1 / dx;
		double idy = 1 / dy;
		double idz = 1 / dz;
		
		this.invDirection = new Vector(idx, idy, idz);
		
		//slope of line in xy plane
		slopeXY = dx * idy;
		slopeYX = dy * idx;
		
		//slope of line in yz plane
		slopeYZ = dy * idz;
		slopeZY = dz * idy;
		
		//slope of line in xz plane
		slopeXZ = dx * idz;
		slopeZX = dz * idx;
		
		offsetYX = origin.y - slopeYX * origin.x;
		offsetZX = origin.z - slopeZX * origin.x;
		
		offsetXY = origin.x - slopeXY * origin.y;
		offsetZY = origin.z - slopeZY * origin.y;
		
		offsetXZ = origin.x - slopeXZ * origin.z;
		offsetYZ = origin.y - slopeYZ * origin.z;
		
		
		//find octant
		if (dx < 0) {
			//m
			
			if (dy < 0) {
				//m
				
				if (dz < 0) {
					// In this cascade -0.0 compares equal to zero and is not < 0, so it is classed
					// as O.
					octant = RayOctant.MMM;
				} else if (dz > 0) {
					octant = RayOctant.MMP;
				} else {
					octant = RayOctant.MMO;
				}
			} else if (dz < 0) {
				octant = RayOctant.MPM;
				// The dz < 0 test runs before dy's sign is settled, so dy >= 0 lands here as MPM
				// and is corrected to MOM when dy is exactly zero.
				if (dy == 0) {
					octant = RayOctant.MOM;
				}
			} else if (dy == 0 && dz == 0) {
				octant = RayOctant.MOO;
			} else if (dz == 0) {
				octant = RayOctant.MPO;
			} else if (dy == 0) {
				octant = RayOctant.MOP;
			} else {
				octant = RayOctant.MPP;
			}
		} else if (dy < 0) {
			// x is zero or positive, y is negative
			
			if (dz < 0) {
				octant = RayOctant.PMM;
				if (dx == 0) {
					// Same correction as above: a zero dx with dy and dz negative first lands on
					// PMM.
					octant = RayOctant.OMM;
				}
			} else if (dx == 0 && dz == 0) {
				octant = RayOctant.OMO;
			} else if (dz == 0) {
				octant = RayOctant.PMO;
			} else if (dx == 0) {
				octant = RayOctant.OMP;
			} else {
				octant = RayOctant.PMP;
			}
		} else if (dz < 0) {
			// x and y are zero or positive, z is negative
			
			if (dx == 0 && dy == 0) {
				octant = RayOctant.OOM;
			} else if (dx == 0) {
				octant = RayOctant.OPM;
			} else if (dy == 0) {
				octant = RayOctant.POM;
			} else {
				octant = RayOctant.PPM;
			}
		} else if (dx == 0) {
			if (dy == 0) {
				// An all-zero direction ends here as OOP, so intersects then asks only that the
				// box reach the origin's z or above and span its x and y.
				octant = RayOctant.OOP;
			} else if (dz == 0) {
				octant = RayOctant.OPO;
			} else {
				octant = RayOctant.OPP;
			}
		} else if (dy == 0 && dz == 0) {
			octant = RayOctant.POO;
		} else if (dy == 0) {
			octant = RayOctant.POP;
		} else if (dz == 0) {
			octant = RayOctant.PPO;
		} else {
			// A direction whose components are all NaN fails every comparison above and ends here.
			octant = RayOctant.PPP;
		}
		
		
	}
	
	/**
	 * True when the ray, taken from its origin forward only, meets or touches the box. Comparisons
	 * are strict, so grazing a face, edge or corner, or starting on or inside the box, counts as a
	 * hit. The bounds are read as the box's lower and upper corner.
	 */
	public boolean intersects(AxisAlignedBox box) {
		// origin : ray origin
		
		switch(octant) {
			case MMM: {
				// A ray moving toward -x never gets back to a box whose minX is above its origin.
				// Each axis with a nonzero component gets this one-sided check, and each zero axis
				// gets a two-sided one.
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum 
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				
				//if the box lies on the far side of the ray's slope, then they cannot intersect
				
				if (slopeYX * box.minX - box.maxY + offsetYX > 0) return false; //x and y
				// Each plane gets two tests, one per projected axis. In the line above, the ray's
				// y at the box's minX is the lowest y it reaches over the box's x-range, because y
				// falls as x falls in this octant; if that y is still above maxY, the ray passes
				// over the box. Which corner is used flips with each sign, so every octant has its
				// own min/max mix.
				if (slopeXY * box.minY - box.maxX + offsetXY > 0) return false; // y and x
				
				if (slopeYZ * box.minZ - box.maxY + offsetYZ > 0) return false; //z and y
				if (slopeZY * box.minY - box.maxZ + offsetZY > 0) return false; // y and z
				
				if (slopeZX * box.minX - box.maxZ + offsetZX > 0) return false; // x and z
				if (slopeXZ * box.minZ - box.maxX + offsetXZ > 0) return false; // z and x
				
				return true;
			}
			case MMP: {
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				
				//if the box lies on the far side of the ray's slope, then they cannot intersect
				
				if (slopeYX * box.minX - box.maxY + offsetYX > 0) return false; //x and y
				if (slopeXY * box.minY - box.maxX + offsetXY > 0) return false; // y and x
				
				if (slopeYZ * box.maxZ - box.maxY + offsetYZ > 0) return false; //z and y
				if (slopeZY * box.minY - box.minZ + offsetZY < 0) return false; // y and z
				
				if (slopeZX * box.minX - box.minZ + offsetZX < 0) return false; // x and z
				if (slopeXZ * box.maxZ - box.maxX + offsetXZ > 0) return false; // z and x
				
				return true;
			}
			case MPM: {
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				
				//if the box lies on the far side of the ray's slope, then they cannot intersect
				
				if (slopeYX * box.minX - box.minY + offsetYX < 0) return false; //x and y
				if (slopeXY * box.maxY - box.maxX + offsetXY > 0) return false; // y and x
				
				if (slopeYZ * box.minZ - box.minY + offsetYZ < 0) return false; //z and y
				if (slopeZY * box.maxY - box.maxZ + offsetZY > 0) return false; // y and z
				
				if (slopeZX * box.minX - box.maxZ + offsetZX > 0) return false; // x and z
				if (slopeXZ * box.minZ - box.maxX + offsetXZ > 0) return false; // z and x
				
				return true;
			}
			case MPP: {
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				
				//if the box lies on the far side of the ray's slope, then they cannot intersect
				
				if (slopeYX * box.minX - box.minY + offsetYX < 0) return false; //x and y
				if (slopeXY * box.maxY - box.maxX + offsetXY > 0) return false; // y and x
				
				if (slopeYZ * box.maxZ - box.minY + offsetYZ < 0) return false; //z and y
				if (slopeZY * box.maxY - box.minZ + offsetZY < 0) return false; // y and z
				
				if (slopeZX * box.minX - box.minZ + offsetZX < 0) return false; // x and z
				if (slopeXZ * box.maxZ - box.maxX + offsetXZ > 0) return false; // z and x
				
				return true;
			}
			case PMM: {
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				
				//if the box lies on the far side of the ray's slope, then they cannot intersect
				
				if (slopeYX * box.maxX - box.maxY + offsetYX > 0) return false; //x and y
				if (slopeXY * box.minY - box.minX + offsetXY < 0) return false; // y and x
				
				if (slopeYZ * box.minZ - box.maxY + offsetYZ > 0) return false; //z and y
				if (slopeZY * box.minY - box.maxZ + offsetZY > 0) return false; // y and z
				
				if (slopeZX * box.maxX - box.maxZ + offsetZX > 0) return false; // x and z
				if (slopeXZ * box.minZ - box.minX + offsetXZ < 0) return false; // z and x
				
				return true;
			}
			case PMP: {
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				
				//if the box lies on the far side of the ray's slope, then they cannot intersect
				
				if (slopeYX * box.maxX - box.maxY + offsetYX > 0) return false; //x and y
				if (slopeXY * box.minY - box.minX + offsetXY < 0) return false; // y and x
				
				if (slopeYZ * box.maxZ - box.maxY + offsetYZ > 0) return false; //z and y
				if (slopeZY * box.minY - box.minZ + offsetZY < 0) return false; // y and z
				
				if (slopeZX * box.maxX - box.minZ + offsetZX < 0) return false; // x and z
				if (slopeXZ * box.maxZ - box.minX + offsetXZ < 0) return false; // z and x
				
				return true;
			}
			case PPM: {
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				
				//if the box lies on the far side of the ray's slope, then they cannot intersect
				
				if (slopeYX * box.maxX - box.minY + offsetYX < 0) return false; //x and y
				if (slopeXY * box.maxY - box.minX + offsetXY < 0) return false; // y and x
				
				if (slopeYZ * box.minZ - box.minY + offsetYZ < 0) return false; //z and y
				if (slopeZY * box.maxY - box.maxZ + offsetZY > 0) return false; // y and z
				
				if (slopeZX * box.maxX - box.maxZ + offsetZX > 0) return false; // x and z
				if (slopeXZ * box.minZ - box.minX + offsetXZ < 0) return false; // z and x
				
				return true;
			}
			case PPP: { 
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				
				//if the box lies on the far side of the ray's slope, then they cannot intersect
				
				if (slopeYX * box.maxX - box.minY + offsetYX < 0) return false; //x and y
				if (slopeXY * box.maxY - box.minX + offsetXY < 0) return false; // y and x
				
				if (slopeYZ * box.maxZ - box.minY + offsetYZ < 0) return false; //z and y
				if (slopeZY * box.maxY - box.minZ + offsetZY < 0) return false; // y and z
				
				if (slopeZX * box.maxX - box.minZ + offsetZX < 0) return false; // x and z
				if (slopeXZ * box.maxZ - box.minX + offsetXZ < 0) return false; // z and x
				
				return true;
			}
			// With y and z fixed, the ray stays on one line parallel to x, so the box must span
			// the origin's y and z inclusively. No slope test applies.
			case POO: {
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				return true;
			}
			case MOO: {
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				return true;
			}
			case OPO: {
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				return true;
			}
			case OMO: {
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				return true;
			}
			case OOP: {
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				return true;
			}
			case OOM: {
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				return true;
			}
			// dx is zero, so x is only a range check on the origin and just the yz-plane tests
			// remain. The x slopes are infinite or NaN here and are not read.
			case OMM: {
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				
				if (slopeYZ * box.minZ - box.maxY + offsetYZ > 0) return false; //z and y
				if (slopeZY * box.minY - box.maxZ + offsetZY > 0) return false; // y and z
				
				return true;
			}
			case OMP: {
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				
				if (slopeYZ * box.maxZ - box.maxY + offsetYZ > 0) return false; //z and y
				if (slopeZY * box.minY - box.minZ + offsetZY < 0) return false; // y and z
				
				return true;
			}
			case OPM: {
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				
				if (slopeYZ * box.minZ - box.minY + offsetYZ < 0) return false; //z and y
				if (slopeZY * box.maxY - box.maxZ + offsetZY > 0) return false; // y and z
				
				return true;
			}
			case OPP: {
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				
				if (slopeYZ * box.maxZ - box.minY + offsetYZ < 0) return false; //z and y
				if (slopeZY * box.maxY - box.minZ + offsetZY < 0) return false; // y and z
				
				return true;
			}
			case MOM: {
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				
				if (slopeZX * box.minX - box.maxZ + offsetZX > 0) return false; // x and z
				if (slopeXZ * box.minZ - box.maxX + offsetXZ > 0) return false; // z and x
				
				return true;
			}
			case MOP: {
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				
				if (slopeZX * box.minX - box.minZ + offsetZX < 0) return false; // x and z
				if (slopeXZ * box.maxZ - box.maxX + offsetXZ > 0) return false; // z and x
				
				return true;
			}
			case POM: {
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				
				if (slopeZX * box.maxX - box.maxZ + offsetZX > 0) return false; // x and z
				if (slopeXZ * box.minZ - box.minX + offsetXZ < 0) return false; // z and x
				
				return true;
			}
			case POP: {
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				
				if (slopeZX * box.maxX - box.minZ + offsetZX < 0) return false; // x and z
				if (slopeXZ * box.maxZ - box.minX + offsetXZ < 0) return false; // z and x
				
				return true;
			}
			case MMO: {
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				
				// Take origin (4, 4, 0) and direction (-2, -1, 0): slopeYX = 0.5 with offsetYX =
				// 2, and slopeXY = 2 with offsetXY = -4. For a box with x 0..1, y 3..4 and z
				// covering 0, the first test gives 0 - 4 + 2 = -2 and passes. The second gives 2*3
				// - 1 - 4 = 1 > 0, because at y = 3 the ray is at x = 2, beyond maxX, so the
				// result is false.
				if (slopeYX * box.minX - box.maxY + offsetYX > 0) return false; //x and y
				if (slopeXY * box.minY - box.maxX + offsetXY > 0) return false; // y and x
				
				return true;
			}
			case MPO: {
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				if (origin.x < box.minX) return false; // the origin x is less than the box's minimum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				
				if (slopeYX * box.minX - box.minY + offsetYX < 0) return false; //x and y
				if (slopeXY * box.maxY - box.maxX + offsetXY > 0) return false; // y and x
				
				return true;
			}
			case PMO: {
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.y < box.minY) return false; // the origin y is less than the box's minimum
				
				if (slopeYX * box.maxX - box.maxY + offsetYX > 0) return false; //x and y
				if (slopeXY * box.minY - box.minX + offsetXY < 0) return false; // y and x
				
				return true;
			}
			case PPO: {
				if (origin.z < box.minZ) return false; // the origin z is less than the box's minimum
				if (origin.z > box.maxZ) return false; // the origin z is greater than the box's maximum
				if (origin.x > box.maxX) return false; // the origin x is greater than the box's maximum
				if (origin.y > box.maxY) return false; // the origin y is greater than the box's maximum
				
				if (slopeYX * box.maxX - box.minY + offsetYX < 0) return false; //x and y
				if (slopeXY * box.maxY - box.minX + offsetXY < 0) return false; // y and x
				return true;
			}
		}
		// Unreachable while every RayOctant constant has a case; Java still needs a return after a
		// switch with no default.
		return false;
	}

}
