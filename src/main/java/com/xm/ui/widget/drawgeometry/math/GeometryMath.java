/*
 * Converts between a heading in degrees and a direction vector. Heading 0 points toward negative y
 * and 90 toward positive x, so headings turn clockwise on a y-down screen. angleFromVector
 * measures a heading, and offsetPoint steps a distance along one.
 */
package com.xm.ui.widget.drawgeometry.math;

import com.xm.ui.widget.drawgeometry.model.GeometryPoints;

public class GeometryMath {
    public static GeometryPoints offsetPoint(float angle, float distance, GeometryPoints src) {
        GeometryPoints resultPoints = new GeometryPoints(0, 0);
        // Angles outside [0, 360), NaN included, skip the offset and return (0,0).
        if ((angle >= 0 && angle < 90) || (angle >= 90 && angle < 180) || (angle >= 180 && angle < 270) || (angle >= 270 && angle < 360)) {
        } else {
            return resultPoints;
        }

        resultPoints.x = (float) Math.sin(Math.toRadians(angle)) * distance + src.x;
        resultPoints.y = -1 * (float) Math.cos(Math.toRadians(angle)) * distance + src.y;
        return resultPoints;
    }

    public static double angleFromVector(double vx, double vy){
        switch (quadrantOf(vx, vy)) {
            case 1:
                // Quadrant 1 (vx ≥ 0, vy < 0) yields 0–90. Quadrants 4, 3 and 2 yield 90–180,
                // 180–270 and 270–360. A zero vector divides 0 by 0 and returns NaN.
                return Math.asin(vx / Math.hypot(vx, vy)) * 180 / Math.PI;
            case 2:
                return Math.asin(vx / Math.hypot(vx, vy)) * 180 / Math.PI + 360;
            case 3:
                return 180 - Math.asin(vx / Math.hypot(vx, vy)) * 180 / Math.PI;
            case 4:
                return 180 - Math.asin(vx / Math.hypot(vx, vy)) * 180 / Math.PI;
            default:
                return 0.f;
        }
    }

    public static int quadrantOf(double vx, double vy) {
        return vx >= 0 ? (vy >= 0 ? 4 : 1) : (vy >= 0 ? 3 : 2);
    }

}
