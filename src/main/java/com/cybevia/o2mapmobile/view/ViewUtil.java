/*
 * Static helpers for picking and camera control: they turn screen points into world-space rays,
 * frame the camera over an axis-aligned box, and read or change a camera rotation quaternion. The
 * orientation helpers take the right, up and view directions from the columns of the rotation
 * matrix built from the quaternion. The angle, rotate and init methods build on those directions.
 * New turns are applied by putting an axis-angle quaternion as the left factor of the given
 * rotation. The class holds no fields.
 */
package com.cybevia.o2mapmobile.view;

import com.cybevia.o2mapmobile.Camera;
import com.cybevia.o2mapmobile.View;
import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Line;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;
import com.cybevia.o2mapmobile.util.extent.Extent;

public class ViewUtil
{
    /**
     * The ray starts at the camera eye, which is the inverse camera matrix applied to the
     * homogeneous origin UNIT_W. Its direction runs from the unprojected depth-0 point to the
     * depth-1 point. It returns null when inversion or either unprojection yields null.
     */
    public static Line computeRayFromScreenPoint(View view, int screenX, int screenY)
    {
        if (view == null)
            throw new IllegalArgumentException();

        Viewport viewport = view.getViewport();

        Matrix view_to_world = view.getCamera().getMatrix().getInverse();
        if(view_to_world == null)
        {
            return null;
        }

        Vector eye = view_to_world.transform4(Vector.UNIT_W);

        // Flips the row index so that screen row 0 maps to height-1; for example, with a height of
        // 480, screenY 0 becomes 479.
        Vector near = view.unProject(new Vector(screenX, viewport.height - screenY - 1, 0.0, 0.0));
        Vector far = view.unProject(new Vector(screenX, viewport.height - screenY - 1, 1.0, 0.0));
        if (near == null || far == null)
            return null;
        Vector direction = far.subtract3(near).normalize3();

        return new Line(eye, direction);
    }

    /**
     * Matches on the simple class name, so only an exact AxisAlignedBox moves the camera, and any
     * other extent leaves it unchanged. The camera then looks down with identity rotation at the
     * box centre on its lowest Z.
     */
    public static void FitTopView(View draw_view, Extent extent)
    {
        String simple_class_name = extent.getClass().getSimpleName();

        Camera camera = draw_view.getCamera();
        if (simple_class_name.compareTo("AxisAlignedBox") == 0)
        {
            AxisAlignedBox aabb = (AxisAlignedBox) extent;

            // For a 90° FOV on a 640-wide, 480-high viewport, aspect is 0.75, top is tan 45° = 1
            // and bottom is tan 33.75° ≈ 0.668. A 100×100 box then needs 50 along X and about 74.8
            // along Y.
            double aspect = (double) draw_view.getViewportHeight() / (double) draw_view.getViewportWidth();
            double top = Math.tan(draw_view.getFieldOfView().getRadians() * 0.5);
            double bottom =  Math.tan(aspect * draw_view.getFieldOfView().getRadians() * 0.5);
            double distance_x = (aabb.getMaxX() - aabb.getMinX()) * 0.5 / top;
            double distance_y = (aabb.getMaxY() - aabb.getMinY()) * 0.5 / bottom;
            // The look-at point lies on minZ, so adding the box's Z span keeps the fitted distance
            // measured from above the box top.
            double distance = Math.max(distance_x, distance_y) + (aabb.getMaxZ() - aabb.getMinZ());
            camera.setLookAtPosition(new Vector(aabb.getCenter().x, aabb.getCenter().y, aabb.getMinZ()));
            camera.setRotation(Quaternion.IDENTITY);
            camera.setDistance(distance);
        }
    }

    /**
     * Converts pixels to normalized device coordinates by hand and divides by the projection scale
     * terms M11 and M22, giving an eye-space direction along -Z. For example, x 320 in a width of
     * 640 gives 0, and y 0 gives 1.
     */
    public static Line getRayFromScreenCoord(View draw_view, Matrix view_matrix, Matrix projection_matrix , int x, int y)
    {
        // normalized device coordinates
        double mouse_x = 2.0*x/(double)draw_view.getViewportWidth() - 1.0;
        // Negated because pixel y grows downward while device y grows upward.
        double mouse_y = -(2.0*y/(double)draw_view.getViewportHeight() - 1.0);

        // eye space
        mouse_x = mouse_x / projection_matrix.getM11();
        mouse_y = mouse_y / projection_matrix.getM22();
        double mouse_z = -1.0;

        // world coordinate
        Matrix inv_matrix = view_matrix.getInverse();
        // The direction is passed with w 0 and the origin with w 1, so only the origin picks up
        // the camera position from the inverse view matrix.
        Vector lookat = inv_matrix.transform3(new Vector(mouse_x, mouse_y, mouse_z, 0.0)).normalize3();
        Vector position = inv_matrix.transform(new Vector(0.0, 0.0, 0.0, 1.0));
        return new Line(position, lookat);
    }

    /**
     * Uses the negated third column, so the identity rotation looks along (0,0,-1).
     */
    public static Vector getViewVector(Quaternion rotation)
    {
        Matrix matrix = Matrix.fromQuaternion(rotation);
        Vector view_vector = new Vector(matrix.getM13(), matrix.getM23(), matrix.getM33());
        view_vector = view_vector.normalize3();
        return view_vector.getNegative3();
    }

    public static Vector getUpVector(Quaternion rotation)
    {
        Matrix matrix = Matrix.fromQuaternion(rotation);
        Vector up_vector = new Vector(matrix.getM12(), matrix.getM22(), matrix.getM32());
        return up_vector.normalize3();
    }

    public static Vector getRightVector(Quaternion rotation)
    {
        Matrix matrix = Matrix.fromQuaternion(rotation);
        Vector right_vector = new Vector(matrix.getM11(), matrix.getM21(), matrix.getM31());
        return right_vector.normalize3();
    }

    /**
     * Rotates about world Z, with the new turn as the left factor.
     */
    public static Quaternion rotateZAxis(Quaternion rotation, double degree)
    {
        Quaternion rotated = Quaternion.fromAxisAngle(Angle.fromDegrees(degree), 0.0, 0.0, 1.0);
        return rotated.multiply(rotation);
    }

    /**
     * (z × right) × z is the right vector projected onto the XY plane, so the tilt axis stays
     * horizontal whatever the current pitch.
     */
    public static Quaternion rotateXAxis(Quaternion rotation, double degree)
    {
        Vector right_vector = getRightVector(rotation);
        Vector z_axis = new Vector(0, 0, 1);
        Vector axis = z_axis.cross3(right_vector).normalize3();
        axis = axis.cross3(z_axis).normalize3();

        Quaternion rotated = Quaternion.fromAxisAngle(Angle.fromDegrees(degree), axis);
        return rotated.multiply(rotation);
    }

    /**
     * acos gives only 0–180°, so the Z sign of x × right picks the other half. For example, right
     * (0,-1,0) gives cos 0, so 90°, and cross z is -1, so the result is 270°.
     */
    public static double getZAxisDegree(Quaternion rotation)
    {
        Vector x_axis = new Vector(1, 0, 0, 0);

        Vector right_vector = getRightVector(rotation);
        Vector right_vector_xy_plane = new Vector(right_vector.getX(), right_vector.getY(), 0, 0).normalize3();

        Vector cross = x_axis.cross3(right_vector_xy_plane).normalize3();
        double cos_angle = right_vector_xy_plane.dot3(x_axis);

        double degree = Angle.fromRadians(Math.acos(cos_angle)).getDegrees();
        if(cross.getZ() < 0.0)
        {
            degree = 360.0 - degree;
        }

        return degree;
    }

    /**
     * Turns by the heading angle about right × x, the reverse order of getZAxisDegree, so the
     * horizontal part of right swings back onto world X.
     */
    public static Quaternion initZAxis(Quaternion rotation)
    {
        Vector x_axis = new Vector(1, 0, 0, 0);

        Vector right_vector = getRightVector(rotation);
        Vector right_vector_xy_plane = new Vector(right_vector.getX(), right_vector.getY(), 0, 0).normalize3();

        Vector cross = right_vector_xy_plane.cross3(x_axis).normalize3();
        double cos_angle = right_vector_xy_plane.dot3(x_axis);

        Quaternion rotated = Quaternion.fromAxisAngle(Angle.fromRadians(Math.acos(cos_angle)), cross);
        return rotated.multiply(rotation);
    }

    /**
     * Turns the right vector 90° about Z and measures its angle to the up vector. The identity
     * rotation gives right (1,0,0), which becomes (0,1,0); that equals up, so the result is 0°.
     */
    public static double getXAxisDegree(Quaternion rotation)
    {
        double degree;

        Vector front_vector = getRightVector(rotation);

        Quaternion z_90 = Quaternion.fromAxisAngle(Angle.fromDegrees(90), new Vector(0, 0, 1));
        Matrix matrix = Matrix.fromQuaternion(z_90);
        Vector target_vector = matrix.transform3(front_vector);

        Vector up_vector = getUpVector(rotation);

        double dot = up_vector.dot3(target_vector);
        degree = Angle.fromRadians(Math.acos(dot)).getDegrees();

        return degree;
    }

    /**
     * Rotates about up × target by the angle between them, bringing up onto the target direction
     * so that getXAxisDegree would read 0.
     */
    public static Quaternion initXAxis(Quaternion rotation)
    {
        Vector front_vector = getRightVector(rotation);

        Quaternion z_90 = Quaternion.fromAxisAngle(Angle.fromDegrees(90), new Vector(0, 0, 1));
        Matrix matrix = Matrix.fromQuaternion(z_90);
        Vector target_vector = matrix.transform3(front_vector);

        Vector up_vector = getUpVector(rotation);
        Vector cross = up_vector.cross3(target_vector).normalize3();

        double dot = up_vector.dot3(target_vector);

        Quaternion rotated = Quaternion.fromAxisAngle(Angle.fromRadians(Math.acos(dot)), cross);
        return rotated.multiply(rotation);
    }

    /**
     * Backs away from lookat against the view direction. With the identity rotation and lookat at
     * the origin, the eye is (0,0,distance).
     */
    public static Vector getEye(Vector lookat, double distance, Quaternion rotation)
    {
        Vector view_vector = getViewVector(rotation);
        view_vector = view_vector.getNegative3();
        return lookat.add3(view_vector.multiply3(distance));
    }

}
