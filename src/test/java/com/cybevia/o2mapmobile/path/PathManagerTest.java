/*
 * Builds a small link network where two routes join the same end nodes. It checks route search,
 * nearest node, link and point lookups, and the null results for an unreachable target or a null
 * point.
 */
package com.cybevia.o2mapmobile.path;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import com.cybevia.o2mapmobile.geometry.Vector;

public class PathManagerTest {

	private static Vector v(double x, double y) {
		return new Vector(x, y, 0);
	}

	/** A(0,0) - B(10,0) - C(20,0), and the longer way A - E(10,10) - C. */
	private static PathManager network() {
		PathManager pm = new PathManager();
		pm.addLink(new Vector[] { v(0, 0), v(10, 0) });
		// (15,0) is an inner point of this link, so the node count of four below covers only link
		// end points.
		pm.addLink(new Vector[] { v(10, 0), v(15, 0), v(20, 0) });
		pm.addLink(new Vector[] { v(0, 0), v(10, 10) });
		pm.addLink(new Vector[] { v(10, 10), v(20, 0) });
		return pm;
	}

	@Test
	public void findsShortestRouteAndNearestParts() {
		PathManager pm = network();
		assertEquals(4, pm.getNodes().size());

		// Both ends lie 0.2 off the A-C line and are projected onto it; the way through B is 20
		// long against about 28.3 through E.
		List path = pm.findPath(v(2, 0.2), v(18, 0.2));
		assertArrayEquals(new Object[] { v(2, 0), v(10, 0), v(15, 0), v(18, 0) }, path.toArray());

		assertEquals(v(10, 0), pm.findNearestNode(9, 1, 0).getUnderlyingPoint());
		// Link 2 runs along y = x; (5,3) lies about 1.41 from it and 3 from A-B, and its foot on
		// that link is (4,4).
		assertSame(pm.getLinks().get(2), pm.findNearestLink(5, 3, 0));
		assertEquals(v(4, 4), pm.findNearestPointOnPath(v(5, 3)));
		// a link of one point has no distance and is passed over
		pm.addLink(new Vector[] { v(50, 50) });
		assertEquals(v(4, 4), pm.findNearestPointOnPath(v(5, 3)));
	}

	@Test
	public void routeOnOneLinkRunsBetweenTheTwoPoints() {
		PathManager pm = network();
		assertArrayEquals(new Object[] { v(19, 0), v(15, 0), v(12, 0) },
				pm.findPath(v(19, 0.1), v(12, 0.1)).toArray());
	}

	@Test
	public void unconnectedTargetGivesNoRoute() {
		PathManager pm = network();
		pm.addLink(new Vector[] { v(100, 100), v(110, 100) });
		assertNull(pm.findPath(v(2, 0.2), v(105, 100)));
		assertNull(pm.findNearestPointOnPath(null));
	}
}
