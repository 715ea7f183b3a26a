package com.cybevia.o2mapmobile.util.extent;

/**
 * Possible signs of the direction components of rays
 * M = -
 * P = +
 * O = 0
 */
enum RayOctant {
	/**
	 * Letters follow x, y, z order, so PMO means dx positive, dy negative, dz zero.
	 */
	MMM, MMP, MPM, MPP, PMM, PMP, PPM, PPP,
	POO, MOO, OPO, OMO, OOP, OOM,
	OMM, OMP, OPM, OPP,
	MOM, MOP, POM, POP,
	MMO, MPO, PMO, PPO
}
