/*
 * Builds a triangle mesh of a pipe that follows a polyline. The points are merged, made relative
 * to their envelope centre and walked segment by segment. One ring of radialQty vertices is
 * carried forward in prevCircVertices and prevEnd. At each inner point it is translated, swung
 * round a pivot to form a bend, or capped and restarted, depending on the angle there. The strip
 * and cap helpers only append triangle indices to a shared list, so their offsets must match the
 * order in which vertices are appended. The finished lists are packed into a Representation and an
 * Element in absolute coordinates.
 */
package com.cybevia.o2mapmobile.element;

import android.opengl.GLES20;

import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.shape.Points;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;

import java.util.ArrayList;

//from line data to pipe shape

public class PipeHelper
{
	/**
	 * Joins the ring starting at firstIndex to the ring stored right after it, at firstIndex +
	 * radialQty, with two triangles per column, (a,b,c) and (b,d,c); the last column wraps to
	 * column 0. For example radialQty = 4 and firstIndex = 1 give (1,5,2),(5,6,2) for i = 0 and
	 * (4,8,1),(8,5,1) for i = 3, so 6 * radialQty indices are appended.
	 */
	private static void addRingStrip(ArrayList /*Integer*/ indices, int radialQty, int firstIndex)
	{
		for (int i = 0; i < radialQty; i++)
		{
			if (i != radialQty - 1)
			{
				indices.add(new Integer(firstIndex + i));	//a
				indices.add(new Integer(firstIndex + radialQty + i));	//b
				indices.add(new Integer(firstIndex + 1 + i));	//c

				indices.add(new Integer(firstIndex + radialQty + i));	//b
				indices.add(new Integer(firstIndex + radialQty + 1 + i));	//d
				indices.add(new Integer(firstIndex + 1 + i));	//c
			}
			else
			{
				indices.add(new Integer(firstIndex + i));	//a
				indices.add(new Integer(firstIndex + radialQty + i));	//b
				indices.add(new Integer(firstIndex + 0));	//c

				indices.add(new Integer(firstIndex + radialQty + i));	//b
				indices.add(new Integer(firstIndex + radialQty + 0));	//d
				indices.add(new Integer(firstIndex + 0));	//c
			}
		}
	}

	/**
	 * Same triangles as addRingStrip, but the second ring may start anywhere, which lets the
	 * capped-break case skip the cap centre vertex stored between the two rings.
	 */
	private static void addRingStripBetween(ArrayList /*Integer*/ indices, int radialQty, int firstRing, int secondRing)
	{
		for (int i = 0; i < radialQty; i++)
		{
			if (i != radialQty - 1)
			{
				indices.add(new Integer(firstRing + i));	//a
				indices.add(new Integer(secondRing + i));	//b
				indices.add(new Integer(firstRing + 1 + i));	//c

				indices.add(new Integer(secondRing + i));	//b
				indices.add(new Integer(secondRing + 1 + i));	//d
				indices.add(new Integer(firstRing + 1 + i));	//c
			}
			else
			{
				indices.add(new Integer(firstRing + i));
				indices.add(new Integer(secondRing + i));
				indices.add(new Integer(firstRing + 0));

				indices.add(new Integer(secondRing + i));
				indices.add(new Integer(secondRing + 0));
				indices.add(new Integer(firstRing + 0));
			}
		}
	}

	/**
	 * Appends radialQty triangles fanning from the centre vertex to consecutive ring vertices, the
	 * last one wrapping to the ring start. inward swaps the two ring vertices of each triangle, so
	 * under the counter-clockwise front face with culling set later, start caps (false) and end
	 * caps (true) face opposite ways.
	 */
	private static void addCapFan(ArrayList /*Integer*/ indices, int radialQty, int mantle, int center, boolean inward)
	{
		for (int i = 0; i < radialQty; i++)
		{
			if (!inward)
			{
				if (i != radialQty - 1)
				{
					indices.add(new Integer(center));
					indices.add(new Integer(mantle + i));
					indices.add(new Integer(mantle + i + 1));
				}
				else
				{
					indices.add(new Integer(center));
					indices.add(new Integer(mantle + i));
					indices.add(new Integer(mantle));
				}
			}
			else
			{
				if (i != radialQty - 1)
				{
					indices.add(new Integer(center));
					indices.add(new Integer(mantle + i + 1));
					indices.add(new Integer(mantle + i));
				}
				else
				{
					indices.add(new Integer(center));
					indices.add(new Integer(mantle));
					indices.add(new Integer(mantle + i));
				}
			}
		}
	}

	/**
	 * Returns {pivot, pivot mirrored across the incoming centreline, pivot mirrored across the
	 * outgoing centreline} in world space. It returns null if the normalized cross of d1 and d2
	 * has zero length or Points.intersectSegment reports no crossing.
	 */
	private static Vector[] computeSharpBend(double radius, Vector a, Vector b, Vector c, Vector d1, Vector d2)
	{
		Vector d = d1.cross3(d2).normalize3();

		if (d.getLength3() == 0.0)	//parallel
			return null;

		//rotate the bend plane onto XY, with the incoming direction along Y, centered on b
		Quaternion dq = Quaternion.fromVectorToVector(d, new Vector(0.0, 0.0, 1.0));
		Quaternion rotation = Quaternion.fromVectorToVector(Matrix.fromQuaternion(dq).transform3(d1).normalize3(), new Vector(0.0, 1.0, 0.0)).multiply(dq);
		Matrix dm3 = Matrix.fromTranslation(b.getNegative3());

		Matrix matrix = Matrix.fromQuaternion(rotation).multiply(dm3);

		rotation.transform(d1).normalize3();
		Vector localC = rotation.transform(d2).normalize3();
		Vector localOrigin = matrix.transform(a);
		Vector localOrigin2 = matrix.transform(b);
		Vector localOrigin3 = matrix.transform(c);

		Vector localZ = new Vector(0.0, 0.0, 1.0);
		Vector d1_ = localZ.cross3(localC).normalize3();

		// The incoming centreline is the local Y axis, so line A, through a and b moved by radius
		// along -X, runs parallel to it at distance radius; line B is the outgoing centreline
		// through c and b moved by radius along d1_, the in-plane perpendicular of the outgoing
		// direction.
		Vector originA1 = localOrigin.add3(new Vector(-1.0, 0.0, 0.0).multiply3(radius));
		Vector originA2 = localOrigin2.add3(new Vector(-1.0, 0.0, 0.0).multiply3(radius));

		Vector originB1 = localOrigin3.add3(d1_.multiply3(radius));
		Vector originB2 = localOrigin2.add3(d1_.multiply3(radius));

		double[] ixy = Points.intersectSegment(originA1.x, originA1.y, originA2.x, originA2.y,
		                                          originB1.x, originB1.y, originB2.x, originB2.y);
		if (ixy != null)
		{
			Vector[] vertices;
			vertices = new Vector[3];
			Vector mid = new Vector(ixy[0], ixy[1], 0);
			// ap lies at x = +radius, mirroring the pivot across the incoming centreline, and cp
			// is the pivot moved 2 * radius against d1_, mirroring it across the outgoing one; the
			// caller uses midpoints of these pairs as ring centres on the centrelines.
			Vector ap = mid.subtract3(new Vector(-1.0, 0.0, 0.0).multiply3(radius * 2.0));
			Vector cp = mid.subtract3(d1_.multiply3(radius * 2.0));
			matrix = matrix.getInverse();
			mid = matrix.transform(mid);
			ap = matrix.transform(ap);
			cp = matrix.transform(cp);

			vertices[0] = mid;
			vertices[1] = ap;
			vertices[2] = cp;

			return vertices;
		}

		return null;
	}

	/**
	 * Returns {pivot, apex, bpex} in world space for turns from 1 to 90 degrees, using the same
	 * local frame as computeSharpBend. It has no null case, so the caller must not pass parallel
	 * directions.
	 */
	private static Vector[] computeSmoothBend(double radius, Vector a, Vector b, Vector c, Vector d1, Vector d2)
	{
		//rotate the bend plane onto XY, with the incoming direction along Y, centered on b
		Quaternion dq = Quaternion.fromVectorToVector(d1.cross3(d2).normalize3(), new Vector(0.0, 0.0, 1.0));
		Quaternion rotation = Quaternion.fromVectorToVector(Matrix.fromQuaternion(dq).transform3(d1).normalize3(), new Vector(0.0, 1.0, 0.0)).multiply(dq);
		Matrix dm3 = Matrix.fromTranslation(b.getNegative3());

		Matrix matrix = Matrix.fromQuaternion(rotation).multiply(dm3);

		Vector localA = rotation.transform(d1).normalize3();
		Vector localC = rotation.transform(d2).normalize3();

		matrix.transform(a);
		Vector localOrigin2 = matrix.transform(b);
		matrix.transform(c);

		Vector[] vertices;
		vertices = new Vector[3];
		// apex is 2 * radius back from b along the incoming direction and bpex 2 * radius ahead
		// along the outgoing one, so the arc spans those points of the two centrelines.
		Vector apex = localOrigin2.subtract3(localA.multiply3(radius * 2.0));
		Vector bpex = localOrigin2.add3(localC.multiply3(radius * 2.0));
		// Example: radius 1 and a 90 degree turn with localC = (-1,0,0) give apex (0,-2,0), bpex
		// (-2,0,0), d1_ = (0,-1,0) and a step of (-2 - 0) / -1 = 2, so the pivot is (-2,-2,0), 2
		// from both ends.
		Vector d1_ = new Vector(0.0, 0.0, 1.0).cross3(localC).normalize3();
		// d1_.y equals localC.x, which is nonzero for turns of at least 1 degree. The pivot lies on
		// d1_ through bpex at apex's y, so it is as far from apex as from bpex.
		Vector middle = bpex.add3(d1_.multiply3((-2.0 * radius - bpex.y) / d1_.y));

		matrix = matrix.getInverse();
		middle = matrix.transform(middle);
		apex = matrix.transform(apex);
		bpex = matrix.transform(bpex);

		vertices[0] = middle;
		vertices[1] = apex;
		vertices[2] = bpex;

		return vertices;
	}

	/**
	 * Returns an Element whose mesh tubes the line at the given diameter, raised by baseElevation,
	 * with radialQty vertices per ring and alongQty rows per bend, or null when
	 * Points.getMergePoints returns null. With fewer than two points left, no segment runs and the
	 * mesh stays empty.
	 */
	public static Element fromLinePipe(Points line,
	                                   double baseElevation,
	                                   double diameter,
	                                   int radialQty,
	                                   int alongQty,
	                                   Material material)
	{
		//merge points that lies on the same point
		Points pointsMerge = Points.getMergePoints(line, diameter);
		if (pointsMerge == null)
			return null;

		// x and y are taken relative to the envelope centre, with z untouched since ptZero.z is 0;
		// the offset is added back when vertices are written.
		Vector ptZero = new Vector(pointsMerge.getEnvelope().getCenterX(), pointsMerge.getEnvelope().getCenterY(), 0.0);
		Points pointsRel = Points.getRelativePoints(pointsMerge, ptZero.x, ptZero.y);

		// prevEnd is the centreline point where the current ring sits, and each move translates
		// that ring by target minus prevEnd; prevCircVertices and prevCircNormals hold the last
		// ring appended, from which the next one is derived.
		Vector prevEnd = null;
		ArrayList vertices = new ArrayList();
		ArrayList normals = new ArrayList();
		ArrayList indices = new ArrayList();
		Vector[] prevCircVertices = new Vector[radialQty];
		Vector[] prevCircNormals = new Vector[radialQty];

		double radius = 0.5 * diameter;
		int offsetCap;
		int offsetRing;//index of first vertex of the first ring of the  current  segment

		// At the top of each pass offsetRing equals vertices.size() - radialQty, the first index
		// of the last ring appended, so a strip from offsetRing connects to the ring appended
		// next.
		offsetRing = 0;

		// Each pass handles segment a -> b; a pass that is not the last also looks ahead to c to
		// shape the joint at b.
		for (int it = 1; it < pointsRel.getNumPoints(); it++)
		{
			Vector a = new Vector(pointsRel.data[it - 1].x, pointsRel.data[it - 1].y, pointsRel.data[it - 1].z + baseElevation);
			Vector b = new Vector(pointsRel.data[it].x,     pointsRel.data[it].y,     pointsRel.data[it].z + baseElevation);
			Vector v1 = b.subtract3(a).normalize3();
			Vector v2 = null;

			if (it == 1)//start segment
			{
				//the pipe is oriented with the local base cylinder base vector 'e0' towards positive Z
				Quaternion pipeDirectionRotation = Quaternion.fromVectorToVector(new Vector(0.0, 0.0, 1.0), v1); //taken from base 'e0' vector orientation to reference direction vector.

				{
					// Index 0 is the start cap centre, with its normal pointing backwards from b
					// to a.
					vertices.add(a);
					Vector normal = a.subtract3(b).normalize3();		//starting cap normal
					normals.add(normal);
				}

				offsetRing = 1;
				{
					// The angle step divides by radialQty - 1, so the first and last vertices of
					// each ring coincide; radialQty 5 gives 0, -90, -180, -270 and -360 degrees,
					// four distinct positions. The circle is built in XY and turned so +Z points
					// along v1.
					for (int j = 0; j < radialQty; j++)
					{
						//generate vertex/normal pair, with proper scaling
						double xa = Math.cos(-2.0 * Math.PI * j / (radialQty - 1)) * radius;
						double ya = Math.sin(-2.0 * Math.PI * j / (radialQty - 1)) * radius;
						Vector radial = new Vector(xa, ya, 0);

						//rotate into the pipe orientation
						Vector point = Matrix.fromQuaternion(pipeDirectionRotation).transform3(radial).add3(a);
						Vector normal = radial.normalize3();
						normal = Matrix.fromQuaternion(pipeDirectionRotation).transform3(normal);

						vertices.add(new Vector(point));
						normals.add(new Vector(normal));

						prevCircVertices[j] = new Vector(point);
						prevCircNormals[j] = new Vector(normal);
					}
				}
				offsetCap = 0;

				//add cylinder start cap triangles
				addCapFan(indices, radialQty, offsetRing, offsetCap, false);

				prevEnd = new Vector(a);
			}

			// Last segment: the ring is translated to b, joined with a strip, and closed with an
			// end cap whose centre is the vertex appended last.
			if (it == pointsRel.getNumPoints() - 1)
			{
				Vector shift = b.subtract3(prevEnd);
				int indexOffsetA = offsetRing;
				int indexOffsetB = offsetRing + radialQty;

				addRingStrip(indices, radialQty, indexOffsetA);

				for (int iq = 0; iq < radialQty; iq++)
				{
					vertices.add(prevCircVertices[iq].add3(shift));
					normals.add(new Vector(prevCircNormals[iq]));
				}

				{
					vertices.add(new Vector(b));
					Vector normal = shift.normalize3();
					normals.add(normal);
				}

				//add cylinder end triangles
				addCapFan(indices, radialQty, indexOffsetB, vertices.size() - 1, true);
			}
			else
			{
				Vector c = new Vector(pointsRel.data[it + 1].x, pointsRel.data[it + 1].y, pointsRel.data[it + 1].z + baseElevation);
				v2 = c.subtract3(b).normalize3();

				//get angle between segments and test if the are collinear (angle min ~ 0deg)
				double dot = v1.dot3(v2);
				// dot is clamped to [-1, 1] so rounding just outside that range cannot make acos
				// return NaN.
				double angle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, dot))));

				// Under 1 degree the joint counts as straight: the ring is only translated to b,
				// keeping its orientation and normals.
				if (angle < 1.0)
				{
					//collinear segment
					Vector shift = b.subtract3(prevEnd);

					// By the invariant on offsetRing this equals offsetRing.
					int indexOffsetA = vertices.size() - radialQty;

					//create new pipe tile
					addRingStrip(indices, radialQty, indexOffsetA);

					for (int iq = 0; iq < radialQty; iq++)
					{
						Vector transformedPoint = prevCircVertices[iq].add3(shift);
						vertices.add(new Vector(transformedPoint));

						normals.add(new Vector(prevCircNormals[iq]));

						prevCircVertices[iq] = new Vector(transformedPoint);
					}

					prevEnd = new Vector(b);
					offsetRing = indexOffsetA + radialQty;

					continue;
				}
				else if (angle <= 90.0)
				{
					// Smooth bend: a straight tile runs up to apex, 2 * radius before b, then
					// alongQty - 1 rings swing round the pivot a1 until the last one reaches bpex.
					Vector[] pointsA = computeSmoothBend(radius, a, b, c, v1, v2);

					Vector a1 = pointsA[0];
					Vector a2 = pointsA[1];
					Vector a3 = pointsA[2];

					// rotation turns the pivot-to-apex direction into the pivot-to-bpex direction,
					// the full sweep of the arc.
					Quaternion rotation = Quaternion.fromVectorToVector(a2.subtract3(a1).normalize3(), a3.subtract3(a1).normalize3());

					// varM equals apex in world space, the start of the arc.
					Vector varM = b.subtract3(v1.multiply3(radius * 2.0));
					//diff between the end of the previous segment and the new start point
					Vector shift = varM.subtract3(prevEnd);

					int indexOffsetA = offsetRing;
					int indexOffsetB = offsetRing + radialQty;

					addRingStrip(indices, radialQty, indexOffsetA);

					for (int iq = 0; iq < radialQty; iq++)
					{
						Vector transformedPoint = prevCircVertices[iq].add3(shift);
						vertices.add(new Vector(transformedPoint));
						normals.add(new Vector(prevCircNormals[iq]));
						prevCircVertices[iq] = new Vector(transformedPoint);
					}

					//build pipe ring rows
					for (int iRowZ = 1; iRowZ < alongQty; iRowZ++)
					{
						for (int j = 0; j < radialQty; j++)
						{
							Vector prevPoint = prevCircVertices[j];
							// Every row rotates the same straight-tile ring, since
							// prevCircVertices changes only on the final row; the fraction iRowZ /
							// (alongQty - 1) reaches 1 there, applying the full rotation.
							Quaternion interSlerp = Quaternion.slerp((float)iRowZ / (alongQty - 1), Quaternion.IDENTITY, rotation);
							Vector transformedPoint = prevPoint.subtract3(a1);
							transformedPoint = Matrix.fromQuaternion(interSlerp).transform(transformedPoint).add3(a1);
							vertices.add(new Vector(transformedPoint));
							Vector prevNormal = prevCircNormals[j];
							Vector transformedNormal = Matrix.fromQuaternion(interSlerp).transform3(prevNormal).normalize3();
							normals.add(new Vector(transformedNormal));

							//save last ring vertices for the next tile
							if (iRowZ == (alongQty - 1))
							{
								prevCircVertices[j] = new Vector(transformedPoint);
								prevCircNormals[j] = new Vector(transformedNormal);
							}
						}

						// The strip starts at the ring just before this row. Example: radialQty 4,
						// alongQty 3, offsetRing 1: the straight ring is 5..8, row 1 is 9..12 with
						// a strip from 5, row 2 is 13..16 with a strip from 9, and offsetRing
						// becomes 5 + 2 * 4 = 13.
						indexOffsetA = indexOffsetB + (iRowZ - 1) * radialQty;

						addRingStrip(indices, radialQty, indexOffsetA);
					}

					offsetRing = indexOffsetB + (alongQty - 1) * radialQty;

					// prevEnd is bpex, b plus 2 * radius along v2, where the final row is centred.
					prevEnd = v2.multiply3(radius * 2.0).add3(b);

					continue;
				}
				else
				{
					//sharp bend: elbow around the intersection point, or a capped break if there is none
					Vector[] pointsA = computeSharpBend(radius, a, b, c, v1, v2);

					// Sharp bend with a pivot: same elbow scheme as the smooth bend, with the
					// pivot taken from the crossing of the offset lines.
					if (pointsA != null)
					{
						Vector a1 = pointsA[0];
						Vector a2 = pointsA[1];
						Vector a3 = pointsA[2];

						// The midpoint of the pivot and its mirror across the incoming centreline
						// lies on that centreline, so the straight tile ends there.
						Vector middle = a1.add3(a2).multiply3(0.5);
						Vector shift = middle.subtract3(prevEnd);

						int indexOffsetA = offsetRing;
						int indexOffsetB = offsetRing + radialQty;

						addRingStrip(indices, radialQty, indexOffsetA);

						for (int iq = 0; iq < radialQty; iq++)
						{
							Vector transformedPoint = prevCircVertices[iq].add3(shift);
							vertices.add(new Vector(transformedPoint));
							normals.add(new Vector(prevCircNormals[iq]));
							prevCircVertices[iq] = new Vector(transformedPoint);
						}

						//build elbow pipe ring rows
						Quaternion rotation = Quaternion.fromVectorToVector(a2.subtract3(a1).normalize3(), a3.subtract3(a1).normalize3());

						for (int iRowZ = 1; iRowZ < alongQty; iRowZ++)
						{
							for (int j = 0; j < radialQty; j++)
							{
								Vector prevPoint = prevCircVertices[j];
								Quaternion interSlerp = Quaternion.slerp((float)iRowZ / (alongQty - 1), Quaternion.IDENTITY, rotation);
								Vector transformedPoint = prevPoint.subtract3(a1);
								transformedPoint = Matrix.fromQuaternion(interSlerp).transform(transformedPoint).add3(a1);
								vertices.add(new Vector(transformedPoint));
								Vector prevNormal = prevCircNormals[j];
								Vector transformedNormal = Matrix.fromQuaternion(interSlerp).transform3(prevNormal).normalize3();
								normals.add(new Vector(transformedNormal));

								//save last ring vertices for the next tile
								if (iRowZ == (alongQty - 1))
								{
									prevCircVertices[j] = new Vector(transformedPoint);
									prevCircNormals[j] = new Vector(transformedNormal);
								}
							}

							indexOffsetA = indexOffsetB + (iRowZ - 1) * radialQty;
							addRingStrip(indices, radialQty, indexOffsetA);
						}

						offsetRing = indexOffsetB + (alongQty - 1) * radialQty;

						// The midpoint of the pivot and its mirror across the outgoing centreline
						// is where the last elbow ring is centred.
						prevEnd = a1.add3(a3).multiply3(0.5);

						continue;
					}
					else
					{
						// This is the end cap centre of the incoming pipe, at index indexOffsetB.
						// The shifted ring therefore starts one index later, and the strip must
						// skip this vertex. Its normal faces forward, along v1.
						vertices.add(new Vector(b));
						normals.add(new Vector(v1));

						Vector shift = b.subtract3(prevEnd);

						int indexOffsetA = offsetRing;
						int indexOffsetB = offsetRing + radialQty;
						//cylinder tile
						addRingStripBetween(indices, radialQty, indexOffsetA, indexOffsetB + 1);

						for (int iq = 0; iq < radialQty; iq++)
						{
							Vector transformedPoint = prevCircVertices[iq].add3(shift);
							vertices.add(new Vector(transformedPoint));
							normals.add(new Vector(prevCircNormals[iq]));
							prevCircVertices[iq] = new Vector(transformedPoint);
						}

						//cap closing the previous segment
						int centerIx = indexOffsetB;
						indexOffsetB = indexOffsetB + 1;
						// The cap around the centre at the old indexOffsetB uses inward winding,
						// like the final end cap.
						addCapFan(indices, radialQty, indexOffsetB, centerIx, true);

						//new ring tile
						Quaternion rotation = Quaternion.fromVectorToVector(new Vector(0.0, 0.0, 1.0), v2);

						// A new start cap centre is appended at b with its normal pointing back
						// against v2, and offsetRing becomes the index after it, where the new
						// ring, oriented along v2, begins.
						vertices.add(new Vector(b));
						Vector normal = b.subtract3(c).normalize3();
						normals.add(normal);
						offsetRing = vertices.size();

						for (int j = 0; j < radialQty; j++)
						{
							//generate vertex/normal pair, with proper scaling
							double xa = Math.cos(-2.0 * Math.PI * j / (radialQty - 1)) * radius;
							double ya = Math.sin(-2.0 * Math.PI * j / (radialQty - 1)) * radius;
							Vector radial = new Vector(xa, ya, 0);

							//rotate into the pipe orientation
							Vector point = Matrix.fromQuaternion(rotation).transform3(radial).add3(b);
							normal = radial.normalize3();
							normal = Matrix.fromQuaternion(rotation).transform3(normal);

							vertices.add(new Vector(point));
							normals.add(new Vector(normal));

							prevCircVertices[j] = new Vector(point);
							prevCircNormals[j] = new Vector(normal);
						}

						//starting cap triangles of the new segment
						addCapFan(indices, radialQty, offsetRing, offsetRing - 1, false);

						prevEnd = new Vector(b);
					}
				}
			}
		}

		Representation rep = new Representation();
		Representation.RenderInfo ri = rep.addRenderInfo();

		AxisAlignedBox docBox = new AxisAlignedBox();
		ri.createVertices(vertices.size());
		
		for (int iv = 0; iv < vertices.size(); iv++)
		{
			Vector vertexRel = (Vector) vertices.get(iv);

			// Float positions are written after ptZero is added back in double precision.
			ri.setVertex(iv, (float) (ptZero.x + vertexRel.x),//back to absolute coordinates
			             (float) (ptZero.y + vertexRel.y),
			             (float) vertexRel.z);

			Vector vector = new Vector(ptZero.x + vertexRel.x,//back to absolute coordinates
			                              ptZero.y + vertexRel.y,
			                              vertexRel.z);
			docBox.update(vector);
		}
		ri.getStatus().setUseVertex(true);
		ri.getStatus().setUseTexCoords(false);
		ri.createIndices(indices.size());
		for (int ii = 0; ii < indices.size(); ii++)
		{
			// Each index is narrowed to a 16-bit short, so an index above 32767 does not keep its
			// value in the buffer.
			ri.setIndex(ii, (short) ((Integer) indices.get(ii)).intValue());
		}
		ri.createNormals(normals.size());
		for (int in = 0; in < normals.size(); in++)
		{
			Vector normal = (Vector) normals.get(in);
			ri.setNormal(in, (float) normal.x, (float) normal.y, (float) normal.z);
		}
		ri.getStatus().setUseNormal(true);
		
		if (material != null)
		{
			ri.setMaterial(material);
			ri.getStatus().setUseMaterial(true);
		}
		
		ri.getStatus().setUseTexture(false);
		ri.setDrawCommand(GLES20.GL_TRIANGLES);
		ri.getStatus().setUseVBO(true);
		// Culling with counter-clockwise front faces is why the strip and cap helpers fix their
		// vertex order.
		ri.setFrontFace(GLES20.GL_CCW);
		ri.setEnableCull(true);

		rep.setExtent(docBox);

		Element pipeElem = new Element();
		pipeElem.setRepresentation(rep);

		SimpleGeometricTransformSupport trans = pipeElem.getTransform();

		trans.clearTransform();//the vertex coordinates are referenced to world

		trans.calcMatrix();

		pipeElem.getExtentHelper().justSetExtent(docBox);

		return pipeElem;
	}
}
