/*
 * Builds one or two arrowheads for a shape given as an array of points. A short shaft crosses the
 * midpoint of the first two points at right angles, and a polygon test on the whole array picks
 * which end of the shaft holds the tip. createDirection fills the inherited mDirectionPoints1, and
 * mDirectionPoints2 for two-way, using GeometryMath for headings and offsets.
 * DirectionPath.getDirectionPath later turns those arrays into line segments.
 */
package com.xm.ui.widget.drawgeometry.model;

import com.xm.ui.widget.drawgeometry.math.GeometryMath;

/**
 * 箭头方向
 */
public class ArrowDirectionPath extends DirectionPath{
    /**
     * 判断P坐标是否在多边形内部
     *
     * @param poly 多边形顶点序列
     * @param p    需判断的点
     * @return 是/否
     */
    private boolean isPointInPolygon(GeometryPoints[] poly, GeometryPoints p) {
        // Crossing-number test: count the edges a vertical ray from p crosses, and an odd count
        // means inside. The vertices end at the first null slot, and a single vertex never counts.
        boolean inside = false;
        for (int i = 0, l = poly.length; i < l && poly[i] != null; i++) {
            // 下一个顶点，末尾回到第一个顶点
            int j = i + 1 >= l || poly[i + 1] == null ? 0 : i + 1;
            // k 直线的斜率
            double k = 0;
            // A vertical edge leaves k at 0, but it is never counted, because both half-open x
            // tests below fail when the two x values are equal.
            if (poly[j].x != poly[i].x){
                k = (poly[j].y - poly[i].y) / (poly[j].x - poly[i].x);
            }

            if (
                    ((poly[i].x <= p.x && p.x < poly[j].x)           // 上行边
                            || (poly[j].x <= p.x && p.x < poly[i].x))    // 下行边
                            && (p.y < k * (p.x - poly[i].x) + poly[i].y)      // 点在边所在直线之上
            ) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    protected boolean createDirection(GeometryPoints[] points, int direction) {
        // mDirection is stored before the checks, so a call that returns false still changes how
        // getDirectionPath draws the previously computed points.
        mDirection = direction;

        // Needs at least two points: points[0] and points[1] fix the segment, and the whole array is
        // the polygon for the inside test.
        if (points == null || points.length < 2 || points[0] == null || points[1] == null) {
            return false;
        }

        // Returns false with the arrays left as they were.
        if (mDirection == DirectionPath.NO_DIRECTION) {
            return false;
        }

        // Allocated once and kept. Directions 1 to 3 replace every slot with new points from
        // offsetPoint, so these placeholders survive only for a direction value outside 0–3.
        if (mDirectionPoints1 == null) {
            mDirectionPoints1 = new GeometryPoints[4];
            mDirectionPoints1[0] = new GeometryPoints();
            mDirectionPoints1[1] = new GeometryPoints();
            mDirectionPoints1[2] = new GeometryPoints();
            mDirectionPoints1[3] = new GeometryPoints();
        }

        // The shaft crosses the segment midpoint at right angles and is 0.2 × distance long. With
        // points (0,0) and (100,0): angle 270, left (50,10), right (50,-10).
        float centerX = (points[0].x + points[1].x) / 2;
        float centerY = (points[0].y + points[1].y) / 2;
        float distance = (float) Math.hypot((points[0].x - points[1].x), (points[0].y - points[1].y));
        // Heading of the vector from points[1] to points[0]. Coincident points give NaN, and
        // offsetPoint then turns every derived point into (0,0).
        float angle = (float) GeometryMath.angleFromVector((points[0].x - points[1].x),(points[0].y - points[1].y));

        // Adding 360 before % keeps the left heading non-negative, which offsetPoint requires. The
        // left end lies 90° counter-clockwise of the heading and the right end 90° clockwise, each
        // ARROW_LINE_RATIO × distance from the centre.
        GeometryPoints tmpPointLeft = GeometryMath.offsetPoint((angle - 90 + 360) % 360, distance * ARROW_LINE_RATIO, new GeometryPoints(centerX, centerY));
        GeometryPoints tmpPointRight = GeometryMath.offsetPoint((angle + 90) % 360, distance * ARROW_LINE_RATIO, new GeometryPoints(centerX, centerY));

        // Only the left end is tested. With exactly two points the outline is one segment
        // traversed twice, so the test always returns false.
        boolean isInPolygon = isPointInPolygon(points, tmpPointLeft);
        // FORWARD puts the tip on the left end when it lies inside the polygon, and on the right
        // end otherwise.
        if (mDirection == DIRECTION_FORWARD) {
            if (isInPolygon) {
                mDirectionPoints1[0] = tmpPointLeft;
                mDirectionPoints1[1] = tmpPointRight;

                // The barbs leave the tip 30° either side of the tip-to-tail heading, angle + 90,
                // so they fold back along the shaft.
                float angle2 = (angle + 60) % 360;
                float angle3 = (angle + 120) % 360;
                mDirectionPoints1[2] = GeometryMath.offsetPoint(angle2, distance * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
                mDirectionPoints1[3] = GeometryMath.offsetPoint(angle3, distance * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
            } else {
                mDirectionPoints1[0] = tmpPointRight;
                mDirectionPoints1[1] = tmpPointLeft;

                // In the (0,0)–(100,0) example the tip is the right end (50,-10). Headings 210 and
                // 150 with length 5 put the barbs at about (47.5,-5.67) and (52.5,-5.67), which
                // lie toward the tail.
                float angle2 = (angle - 60 + 360) % 360;
                float angle3 = (angle - 120 + 360) % 360;
                mDirectionPoints1[2] = GeometryMath.offsetPoint(angle2, distance * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
                mDirectionPoints1[3] = GeometryMath.offsetPoint(angle3, distance * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
            }
            return true;
        } else if (mDirection == DIRECTION_BACKWARD) {
            // BACKWARD uses the same two layouts as FORWARD with the polygon result reversed.
            if (isInPolygon) {
                mDirectionPoints1[0] = tmpPointRight;
                mDirectionPoints1[1] = tmpPointLeft;

                float angle2 = (angle - 60 + 360) % 360;
                float angle3 = (angle - 120 + 360) % 360;
                mDirectionPoints1[2] = GeometryMath.offsetPoint(angle2, distance * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
                mDirectionPoints1[3] = GeometryMath.offsetPoint(angle3, distance * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
            } else {
                mDirectionPoints1[0] = tmpPointLeft;
                mDirectionPoints1[1] = tmpPointRight;

                float angle2 = (angle + 60) % 360;
                float angle3 = (angle + 120) % 360;
                mDirectionPoints1[2] = GeometryMath.offsetPoint(angle2, distance * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
                mDirectionPoints1[3] = GeometryMath.offsetPoint(angle3, distance * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
            }
            return true;
        } else if (mDirection == DirectionPath.TWO_WAY) {
            // Only this branch allocates the second array, so it stays null until a TWO_WAY call
            // gets this far.
            if (mDirectionPoints2 == null) {
                mDirectionPoints2 = new GeometryPoints[4];
                mDirectionPoints2[0] = new GeometryPoints();
                mDirectionPoints2[1] = new GeometryPoints();
                mDirectionPoints2[2] = new GeometryPoints();
                mDirectionPoints2[3] = new GeometryPoints();
            }

            // Two-way ignores the polygon test. The first arrow tips at the left end and the
            // second at the right end, and both share one shaft.
            mDirectionPoints1[0] = tmpPointLeft;
            mDirectionPoints1[1] = tmpPointRight;
            float angle2 = (angle + 60) % 360;
            float angle3 = (angle + 120) % 360;
            mDirectionPoints1[2] = GeometryMath.offsetPoint(angle2, distance * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
            mDirectionPoints1[3] = GeometryMath.offsetPoint(angle3, distance * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));

            mDirectionPoints2[0] = tmpPointRight;
            mDirectionPoints2[1] = tmpPointLeft;
            float angle4 = (angle - 60 + 360) % 360;
            float angle5 = (angle - 120 + 360) % 360;
            mDirectionPoints2[2] = GeometryMath.offsetPoint(angle4, distance * ARROW_RATIO, new GeometryPoints(mDirectionPoints2[0].x, mDirectionPoints2[0].y));
            mDirectionPoints2[3] = GeometryMath.offsetPoint(angle5, distance * ARROW_RATIO, new GeometryPoints(mDirectionPoints2[0].x, mDirectionPoints2[0].y));
            return true;
        }

        // Direction values outside 0–3 return true without writing the arrays.
        return true;
    }
}
