/*
 * Holds the vertices of one editable shape picked by a numeric type, and answers touch queries,
 * builds a drawing Path, and moves, rotates, scales and undoes edits on it. setType clears the
 * state and sizes the arrays; createGeometry then places default or given vertices for that type
 * and derives the center, rotate handle and direction path. points holds the shown, rotated
 * vertices, while originalPoints keeps the same vertices at rotation zero about center, and each
 * edit keeps the two in step before refreshing the handle and direction path. Snapshots pushed by
 * addOpreationPointsToHistory are popped by retreatToPreviousOperationPoints.
 */
package com.xm.ui.widget.drawgeometry.model;

import android.graphics.Path;

import com.xm.ui.widget.drawgeometry.listener.IGeometryInfo;
import com.xm.ui.widget.drawgeometry.math.GeometryMath;

import java.util.ArrayList;
import java.util.List;

/**
 * setType must run before createGeometry, because it creates the point arrays and the direction
 * path that the later steps write into.
 */
public class GeometryModel implements IGeometryInfo {

    /** 图形类型：1圆，2直线，3三角形，4矩形，5五角形，6六边形，8八边形，9自定义，10~13四边形 */
    private int type = 0;

    /** 被选中的索引，默认-1 */
    private int selectedIndex = -1;

    /** 几何图形的点 */
    private GeometryPoints[] points = new GeometryPoints[type];

    /**
     * Degrees in [0, 360) set by rotateCenterOfGeometry; it is the angle between each point and
     * its unrotated copy around center.
     */
    private float rotation = 0;
    /** 是否支持旋转，默认否 */
    private boolean supportRotate = false;
    /** 几何中心点 */
    private GeometryPoints center = new GeometryPoints(0, 0, 0);
    /** 未旋转状态下的点 */
    private GeometryPoints[] originalPoints = new GeometryPoints[type];
    /** 基准角度 */
    private float baseAngle;
    /** 旋转图标 */
    private GeometryPoints rotateHandle;
    /** 绘图中的路劲 */
    private Path path;

    /** 标记是否已经封闭 */
    private boolean closed;

    /**
     * Added, together with 30, to the first vertex's distance from center to place the rotate
     * handle; set by the margin overloads of createGeometry.
     */
    private float margin;
    /** 绘制区域宽度 */
    private float width;
    /**
     * canvasWidth and canvasHeight are the bounds given to checkLegality in getPath; only the
     * five-argument createGeometry sets them, so otherwise they stay 0.
     */
    private float canvasWidth;
    private float canvasHeight;
    /**
     * setScale refuses to shrink once center.radius is below this value.
     */
    private float maxRadius = 200;
    /** 缩放 */
    private float scale;
    /** 绘制时点的个数 */
    private int pointCount;

    /**
     * Passed to createDirection; changed only by setDirection and saved in each history record.
     */
    private int direction = 0;
    /**
     * ArrowDirectionPath2 for lines and ArrowDirectionPath for every other type; null until
     * setType runs.
     */
    private DirectionPath directionPath;

    /** 操作记录 */
    private List<OperationRecord> history = new ArrayList<OperationRecord>();

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        // reset nulls the arrays, center and handle; the first three are rebuilt just below, but
        // rotateHandle stays null until createGeometry calls updateRotateHandle.
        reset();

        this.type = type;
        // The array length equals type, so types 10 to 13 leave slots past the fourth null, and a
        // custom shape gets 9 slots for at most 8 points. Code that walks the points stops at
        // pointCount or skips the null slots.
        points = new GeometryPoints[type];
        originalPoints = new GeometryPoints[type];
        center = new GeometryPoints(0, 0, 0);

        // 直线使用单独的方向路径
        directionPath = (type == 2) ? new ArrowDirectionPath2() : new ArrowDirectionPath();
    }

    /**
     * 判断点是否落在几何图形上
     */
    public boolean containsPoint(GeometryPoints event) {
        // A circle is hit near its stored point's disc, a line near its segment, and any other
        // type only when closed and the touch lies inside the polygon.
        switch (type) {
            case 1:
                // 圆
                return hitAnyPoint(event);

            case 2:
                // 直线
                return isOnLine(event);

            default:
                return closed && isInsidePolygon(event);
        }
    }

    /**
     * 判断是否击中当前几何形状的任意一个可见的点
     */
    private boolean hitAnyPoint(GeometryPoints touchPoint) {
        // For a circle the single point's radius is the circle's radius, so this tests the disc:
        // point (100,100) radius 50 and touch (130,140) give hypot 50, which is a hit.
        for (int i = 0; i < pointCount; i++) {
            float radius = points[i].radius;
            double distance = Math.hypot(touchPoint.x - points[i].x, touchPoint.y - points[i].y);
            if (distance <= radius) {
                return true;
            }
        }
        return false;
    }

    private boolean isOnLine(GeometryPoints event) {
        // Quick reject when the touch is more than 50 px past both endpoints on the same side of x
        // or y; with endpoints at x 100 and 300, a touch at x 360 is rejected.
        if (event.x - points[0].x > 50 && event.x - points[1].x > 50 || points[0].x - event.x > 50 && points[1].x - event.x > 50
                || event.y - points[0].y > 50 && event.y - points[1].y > 50 || points[0].y - event.y > 50 && points[1].y - event.y > 50) {
            return false;
        }

        // 表示是一条竖线
        if (points[1].x == points[0].x && Math.abs(points[0].x - event.x) < 50) {
            return true;
        }

        // 表示是一条横线
        if (points[1].y == points[0].y && Math.abs(points[0].y - event.y) < 50) {
            return true;
        }

        // Compares the direction from the first endpoint to the second with the direction to the
        // touch; the 10 degree tolerance is an angle, so the allowed distance from the line grows
        // with distance from points[0].
        float lineAngle = (float) GeometryMath.angleFromVector(points[1].x - points[0].x, points[1].y - points[0].y);
        float pointAngle = (float) GeometryMath.angleFromVector(event.x - points[0].x, event.y - points[0].y);

        if (Math.abs(lineAngle - pointAngle) < 10) {
            return true;
        }

        return false;
    }

    /**
     * 射线法：统计与各边的交点个数，奇数表示在多边形内
     */
    private boolean isInsidePolygon(GeometryPoints event) {
        // Counts edges that cross the touch's x and lie below it in screen coordinates. The
        // half-open x test counts a shared vertex once, and vertical edges never pass it, so k
        // staying 0 for them is harmless. Square (0,0),(0,10),(10,10),(10,0) with touch (5,5):
        // only edge y=10 counts, so 1 crossing means inside.
        int intersectCount = 0;
        for (int j = 0; j < pointCount; j++) {

            double k = 0;

            int next;
            // The last edge wraps back to point 0 to close the ring.
            if (j + 1 >= pointCount) {
                next = 0;
            } else {
                next = j + 1;
            }

            if (points[next].x != points[j].x) {
                k = (points[next].y - points[j].y) / (points[next].x - points[j].x);
            }

            boolean spansLeftToRight = points[j].x <= event.x && event.x < points[next].x;
            boolean spansRightToLeft = points[next].x <= event.x && event.x < points[j].x;
            boolean touchAboveEdge = event.y < (k * (event.x - points[j].x) + points[j].y);

            if ((spansLeftToRight || spansRightToLeft) && touchAboveEdge) {
                intersectCount++;
            }

        }//end for

        return intersectCount % 2 != 0;
    }

    @Override
    public boolean addCustomPoints(GeometryPoints event) {
        // Only an open custom shape takes taps; each call appends one vertex.
        if (type == 9 && !closed) {
            // Raised first because setPoint ignores any index not below pointCount.
            pointCount++;
            // Also keeps the unrotated copy of the new point.
            setPoint(pointCount - 1, event);

            // At 8 points the shape closes. The index passed next equals pointCount, so
            // changeGeometry replaces no vertex and only recomputes.
            if (pointCount >= 8) {
                closed = true;
                supportRotate = true;
                // As when the first vertex is tapped: center, unrotated copies and handle follow
                // the closed shape.
                changeGeometry(pointCount, event);
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean addOpreationPointsToHistory() {
        // A snapshot is recorded only when every point up to pointCount is there; the unused
        // slots after them stay null in the copy.
        if (points == null || points.length <= 0 || history == null) {
            return false;
        }

        // Each point is cloned, so later edits to live points leave the record unchanged.
        OperationRecord record = new OperationRecord();
        GeometryPoints[] clone = new GeometryPoints[points.length];

        // If cloning throws, that slot stays null and the record is still stored.
        for (int i = 0; i < pointCount; i++) {
            try {
                if (points[i] != null) {
                    clone[i] = points[i].clone();
                } else {
                    // A missing vertex aborts before anything is added to history.
                    return false;
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        record.setPoints(clone);
        record.setDirection(direction);
        record.setPointCount(pointCount);
        history.add(record);

        return true;
    }

    /**
     * Returns the live array, including null slots past pointCount, so changes made through it
     * alter the shape.
     */
    public GeometryPoints[] getPointArray() {
        return points;
    }

    public GeometryPoints getRotateHandle() {
        // Before createGeometry the handle is null; a fresh origin point is returned and not
        // stored, so writes to it have no effect.
        if (rotateHandle == null) {
            return new GeometryPoints(0, 0, 0);
        }

        return rotateHandle;
    }

    @Override
    public void createGeometry(int width, int height, int margin, int maxRadius) {
        this.margin = margin;
        createGeometry(width, height);
    }


    @Override
    public void createGeometry(GeometryPoints[] originalPoints, int width, int height, int margin, int maxRadius) {
        this.margin = margin;
        createGeometry(originalPoints, width, height);
        // Set after the shape is built, so the geometry code runs with the previous bounds.
        this.canvasWidth = width;
        this.canvasHeight = height;
    }

    @Override
    public void createGeometry(int width, int height) {
        createGeometry(null, width, height);
    }

    @Override
    public void createGeometry(GeometryPoints[] originalPoints, int width, int height) {
        // Set when the given array has the length the type expects; the loop after the branches
        // then copies those points in.
        boolean ignoreOriginalPoints = false;
        // Kept for setScale, which stops growth once center.radius exceeds it.
        this.width = width;

        // width and height are ints, so the divisions truncate: width 402 gives 3*402/4 = 301. A
        // line is never closed or rotatable and by default runs from upper right to lower left.
        if (type == 2) {

            pointCount = 2;
            supportRotate = false;

            if (originalPoints == null || originalPoints.length != 2) {
                setPoint(0, new GeometryPoints(3 * width / 4, height / 4));
                setPoint(1, new GeometryPoints(width / 4, 3 * height / 4));

            } else {
                ignoreOriginalPoints = true;
            }

        } else if (type == 1) {

            pointCount = 1;
            closed = true;
            center.x = width / 2;
            center.y = height / 2;
            supportRotate = false;

            if (originalPoints == null || originalPoints.length != 1) {
                float radius = height / 4;
                setPoint(0, new GeometryPoints(center.x, center.y, radius));
            } else {
                ignoreOriginalPoints = true;
            }

        } else if (type == 3) {

            // Default: three vertices 120 degrees apart on a circle of radius height/3 around the
            // canvas middle.
            pointCount = 3;
            closed = true;
            supportRotate = true;

            if (originalPoints == null || originalPoints.length != 3) {
                float radius = height / 3;
                float baseX = width / 2;
                float baseY = height / 2;

                setPoint(0, GeometryMath.offsetPoint(0, radius, new GeometryPoints(baseX, baseY)));
                setPoint(1, GeometryMath.offsetPoint(240, radius, new GeometryPoints(baseX, baseY)));
                setPoint(2, GeometryMath.offsetPoint(120, radius, new GeometryPoints(baseX, baseY)));

            } else {
                ignoreOriginalPoints = true;
            }

        } else if (type == 4) {

            // Default: corners at a quarter inset, listed top-left, bottom-left, bottom-right,
            // top-right.
            pointCount = 4;
            closed = true;
            supportRotate = true;

            if (originalPoints == null || originalPoints.length != 4) {
                float right = 3 * width / 4;
                float bottom = 3 * height / 4;
                float left = width / 4;
                float top = height / 4;

                setPoint(0, new GeometryPoints(left, top));
                setPoint(1, new GeometryPoints(left, bottom));
                setPoint(2, new GeometryPoints(right, bottom));
                setPoint(3, new GeometryPoints(right, top));

            } else {
                ignoreOriginalPoints = true;
            }

        } else if (type == 6) {

            // Default: an L-shaped outline whose upper-right quarter is cut away at the width and
            // height midlines.
            pointCount = 6;
            closed = true;
            supportRotate = true;

            if (originalPoints == null || originalPoints.length != 6) {
                float left = width / 4;
                float right = 3 * width / 4;
                float bottom = 3 * height / 4;
                float top = height / 4;
                float center = width / 2;
                float centerHeight = height / 2;

                setPoint(0, new GeometryPoints(left, top));
                setPoint(1, new GeometryPoints(left, bottom));
                setPoint(2, new GeometryPoints(right, bottom));
                setPoint(3, new GeometryPoints(right, centerHeight));
                setPoint(4, new GeometryPoints(center, centerHeight));
                setPoint(5, new GeometryPoints(center, top));

            } else {
                ignoreOriginalPoints = true;
            }

        } else if (type == 5) {

            // Default: five vertices 72 degrees apart on a circle of radius height/3.
            pointCount = 5;
            closed = true;
            supportRotate = true;

            if (originalPoints == null || originalPoints.length != 5) {

                float radius = height / 3;
                float baseX = width / 2;
                float baseY = height / 2;

                setPoint(0, GeometryMath.offsetPoint(0, radius, new GeometryPoints(baseX, baseY)));
                setPoint(1, GeometryMath.offsetPoint(288, radius, new GeometryPoints(baseX, baseY)));
                setPoint(2, GeometryMath.offsetPoint(216, radius, new GeometryPoints(baseX, baseY)));
                setPoint(3, GeometryMath.offsetPoint(144, radius, new GeometryPoints(baseX, baseY)));
                setPoint(4, GeometryMath.offsetPoint(72, radius, new GeometryPoints(baseX, baseY)));
            } else {
                ignoreOriginalPoints = true;
            }

        } else if (type == 10) {

            // Default: a trapezoid, top from width/3 to 2*width/3 at height/5, bottom from width/4
            // to 3*width/4 at 4*height/5.
            pointCount = 4;
            closed = true;
            supportRotate = true;

            if (originalPoints == null || originalPoints.length != 4) {

                setPoint(0, new GeometryPoints(width / 3, height / 5));
                setPoint(1, new GeometryPoints((width / 4), 4 * height / 5));
                setPoint(2, new GeometryPoints(3 * width / 4, 4 * height / 5));
                setPoint(3, new GeometryPoints(2 * width / 3, 1 * height / 5));

            } else {
                ignoreOriginalPoints = true;
            }


        } else if (type == 11) {

            // Same as type 10 but with the top edge lowered to 2*height/5.
            pointCount = 4;
            closed = true;
            supportRotate = true;

            if (originalPoints == null || originalPoints.length != 4) {
                float midY = 2 * height / 5;

                setPoint(0, new GeometryPoints(width / 3, midY));
                setPoint(1, new GeometryPoints((width / 4), 4 * height / 5));
                setPoint(2, new GeometryPoints(3 * width / 4, 4 * height / 5));
                setPoint(3, new GeometryPoints(2 * width / 3, midY));

            } else {
                ignoreOriginalPoints = true;
            }

        } else if (type == 12) {

            // Default: four points whose upper edge runs from width/4 to 3*width/4 at height/4.
            pointCount = 4;
            closed = true;
            supportRotate = true;

            if (originalPoints == null || originalPoints.length != 4) {
                float left = width / 4;
                float right = 3 * width / 4;
                float top = height / 4;
                float center = width / 2;

                setPoint(0, new GeometryPoints(left, top));
                setPoint(1, new GeometryPoints(left, center));
                setPoint(2, new GeometryPoints(right, center));
                setPoint(3, new GeometryPoints(right, top));

            } else {
                ignoreOriginalPoints = true;
            }

        } else if (type == 13) {

            // Default: like type 10 with the bottom-left corner at 7*width/24, so for width 480 it
            // sits at 140, right of the top-left at 120.
            pointCount = 4;
            closed = true;
            supportRotate = true;

            if (originalPoints == null || originalPoints.length != 4) {
                float bottom = 4 * height / 5;

                setPoint(0, new GeometryPoints(width / 4, height / 5));
                setPoint(1, new GeometryPoints(7 * width / 24, bottom));
                setPoint(2, new GeometryPoints(3 * width / 4, bottom));
                setPoint(3, new GeometryPoints(2 * width / 3, 1 * height / 5));

            } else {
                ignoreOriginalPoints = true;
            }

        } else if (type == 8) {

            // Default: a C-shaped outline whose notch enters from the right between 2*height/5 and
            // 3*height/5.
            pointCount = 8;
            closed = true;
            supportRotate = true;

            if (originalPoints == null || originalPoints.length != 8) {

                float left = width / 4;
                float right = 3 * width / 4;
                float bottom = 4 * height / 5;
                float top = 1 * height / 5;
                float center = 1 * width / 2;

                setPoint(0, new GeometryPoints(left, top));
                setPoint(1, new GeometryPoints(left, 4 * height / 5));
                setPoint(2, new GeometryPoints(right, bottom));
                setPoint(3, new GeometryPoints(right, 3 * height / 5));
                setPoint(4, new GeometryPoints(center, 3 * height / 5));
                setPoint(5, new GeometryPoints(center, 2 * height / 5));
                setPoint(6, new GeometryPoints(right, 2 * height / 5));
                setPoint(7, new GeometryPoints(right, top));

            } else {
                ignoreOriginalPoints = true;
            }

        } else {
            // Without 1 to 8 given points a custom shape starts open with one vertex at the
            // upper-left quarter and grows through addCustomPoints; with them it starts closed and
            // rotatable.
            if (originalPoints == null || originalPoints.length < 1 || originalPoints.length > 8) {
                pointCount = 1;
                closed = false;
                supportRotate = false;

                setPoint(0, new GeometryPoints(width / 4, height / 4));
            } else {
                pointCount = originalPoints.length;
                closed = true;
                supportRotate = true;

                ignoreOriginalPoints = true;
            }
        }

        // In every branch that sets the flag, pointCount equals the array length, so setPoint
        // accepts each index; the caller's point objects become the live vertices.
        if (ignoreOriginalPoints) {
            for (int i = 0; i < originalPoints.length; i++) {
                setPoint(i, originalPoints[i]);
            }
        }

        // The bounding box must come first because the handle is placed around center, and the
        // direction path is built last from the final points.
        updateBoundingBox();
        updateRotateHandle();
        updateDirection(direction);
    }

    /**
     * Any index at or past pointCount is ignored. The clone becomes the unrotated copy, which
     * matches the point because setType zeroes rotation.
     */
    private void setPoint(int index, GeometryPoints point) {
        if (points != null && index < pointCount) {
            points[index] = point;

            try {
                originalPoints[index] = point.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据方向生成方向路径，未封闭的自定义图形不生成
     */
    private boolean updateDirection(int direction) {
        // Returns false when there is no direction path or a custom shape is still open; otherwise
        // returns createDirection's result.
        if (directionPath == null || (type == 9 && !closed)) {
            return false;
        }

        return directionPath.createDirection(points, direction);
    }

    public int getDirection() {
        return direction;
    }

    @Override
    public List<GeometryPoints> getAllPoint() {
        List<GeometryPoints> list =  new ArrayList<GeometryPoints>();
        // Walks the whole array and skips null slots, returning the live point objects.
        for (int i = 0; i < points.length; i++) {
            if (points[i] != null) {
                list.add(points[i]);
            }
        }

        return list;
    }

    @Override
    public Path getDirectionPath() {
        return (directionPath != null) ? directionPath.getDirectionPath() : null;
    }

    @Override
    public Path getPath() {
        // No Path is built before the shape has a point.
        if (pointCount <= 0) {
            return null;
        }

        // One Path object is reused and reset, so callers get the same instance each time.
        if (path == null) {
            path = new Path();
        }
        path.reset();

        // 先检查一下所有的点是否越界
        checkAllLegality();

        switch (type) {
            case 1:
                //绘制一个圆
                path.addCircle(points[0].x, points[0].y, points[0].radius, Path.Direction.CCW);
                break;

            // A custom shape is drawn as a polyline through its non-null points; when closed it
            // returns to the first point and rotation is switched on as a side effect.
            case 9:
                path.moveTo(points[0].x, points[0].y);
                for (int i = 1; i < pointCount; i++) {
                    if (points[i] != null) {
                        path.lineTo(points[i].x, points[i].y);
                    }
                }

                if (closed) {
                    path.lineTo(points[0].x, points[0].y);
                    supportRotate = true;
                }
                break;

            // The loop runs from the last vertex down to 0, so four points draw p0, p3, p2, p1,
            // p0; a line draws out to p1 and back.
            default:
                path.moveTo(points[0].x, points[0].y);
                for (int i = pointCount - 1; i < pointCount && i >= 0; i--) {
                    path.lineTo(points[i].x, points[i].y);
                }
                //封闭图形
                path.close();
                break;
        }

        // An open custom shape stays open.
        if (closed) {
            path.close();
        }

        return path;
    }

    /**
     * 检查几何图形的所有点是否越界
     */
    private void checkAllLegality() {
        for (GeometryPoints point : points) {
            if (point != null) {
                point.checkLegality(canvasWidth, canvasHeight);
            }
        }

        for (GeometryPoints point : originalPoints) {
            if (point != null) {
                point.checkLegality(canvasWidth, canvasHeight);
            }
        }
    }

    @Override
    public GeometryPoints getPoints(int index) {
        // Returns null for any index at or past pointCount.
        if (points != null && index < pointCount) {
            return points[index];
        }
        return null;
    }

    @Override
    public int getPointsCount() {
        return pointCount;
    }

    @Override
    public boolean hasOperationHistoryPoints() {
        if (history != null) {
            return !history.isEmpty();
        }

        return false;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isRotate(GeometryPoints event) {
        // Because && short-circuits, the handle is read only when rotation is allowed; a hit is
        // within 50 px of it.
        return (supportRotate && Math.hypot(event.x - rotateHandle.x, event.y - rotateHandle.y) <= 50);
    }

    @Override
    public boolean isSelectedFirstItem() {
        return selectedIndex == 0;
    }

    @Override
    public boolean isSupportRotate() {
        return supportRotate;
    }

    @Override
    public void moveAllPoints(float dx, float dy) {
        for (GeometryPoints point : points) {
            if (point != null) {
                point.x += dx;
                point.y += dy;
            }

        }

        for (GeometryPoints point : originalPoints) {
            if (point != null) {
                point.x += dx;
                point.y += dy;
            }
        }

        center.x += dx;
        center.y += dy;
        rotateHandle.x += dx;
        rotateHandle.y += dy;

        if (directionPath != null) {
            directionPath.createDirection(points, direction);
        }
    }

    @Override
    public boolean pointIsIntersection(GeometryPoints event) {
        if (event == null) {
            return false;
        }

        // For a circle the distance from the rim is compared with the fixed bound 5000 and
        // selectedIndex is not changed.
        if (type == 1) {
            double distance = Math.abs(Math.hypot(event.x - points[0].x, event.y - points[0].y) - points[0].radius);
            return distance <= 5000;
        } else {
            // Otherwise the first vertex within 50 px becomes selected for changeGeometry; a null
            // slot ends the search with false.
            for (int i = 0; i < pointCount; i++) {
                if (points[i] == null) {
                    return false;
                }

                if (Math.hypot(event.x - points[i].x, event.y - points[i].y) <= 50) {
                    selectedIndex = i;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 回退上一步
     */
    @Override
    public boolean retreatToPreviousOperationPoints() {
        if (history == null) {
            return false;
        }

        // The newest record is at the end of the list, so undo works as a stack.
        int size = history.size() - 1;
        if (size < 0) {
            return false;
        }

        OperationRecord record = history.get(size);
        if (record != null) {
            GeometryPoints[] array = record.getPoints();
            if (array != null) {
                // Only points and pointCount are restored, and the array clone is shallow, so the
                // record's point objects are reused. The field direction stays as it is; center,
                // unrotated copies and handle are rebuilt from the restored points.
                points = array.clone();
                pointCount = record.getPointCount();
                changeGeometry(pointCount, null);

                history.remove(record);

                if (directionPath != null) {
                    directionPath.createDirection(points, direction);
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void rotateCenterOfGeometry(GeometryPoints event) {
        // Moves the handle onto the ray from center through the touch while keeping its distance,
        // e.g. handle 100 from center (0,0) and touch (0,50) put it at (0,100).
        float handleRadius = (float) Math.hypot(rotateHandle.x - center.x, rotateHandle.y - center.y);
        float pointRadius = (float) Math.hypot(event.x - center.x, event.y - center.y);

        rotateHandle.x = (event.x - center.x) * handleRadius / pointRadius + center.x;
        rotateHandle.y = (event.y - center.y) * handleRadius / pointRadius + center.y;

        // Handle angle minus baseAngle, normalised: handle at 30 and base at 350 give (30 - 350 +
        // 360) % 360 = 40.
        rotation = ((float) GeometryMath.angleFromVector(rotateHandle.x - center.x, rotateHandle.y - center.y) - baseAngle + 360) % 360;

        // Each point is rebuilt from its unrotated copy, so repeated drags do not accumulate
        // rounding drift.
        for (int i = 0; i < pointCount; i++) {
            System.out.println("----x:" + originalPoints[i].x + "y:" + originalPoints[i].y);
            System.out.println("----x2:" + points[i].x + "y2:" + points[i].y);
            float dx = originalPoints[i].x - center.x;
            float dy = originalPoints[i].y - center.y;
            // A vertex lying exactly on the center has no direction and is left where it is.
            if (dx != 0 || dy != 0) {
                // 角度
                float oldAngle = (float) GeometryMath.angleFromVector(dx, dy);
                // 最终角度
                float totalAngel = (rotation + oldAngle) % 360;
                // 半径
                float radius = (float) Math.hypot(originalPoints[i].x - center.x, originalPoints[i].y - center.y);

                System.out.println("angle:" + rotation + "oldAngle:" + oldAngle + "totalAngel:" + totalAngel);

                // 点移动
                GeometryPoints p = GeometryMath.offsetPoint(totalAngel, radius, center);

                points[i].x = p.x;
                points[i].y = p.y;
            }
        }

        updateDirection(direction);
    }

    @Override
    public void rotateCenterOfPoints(GeometryPoints center, float rotation) {
        // This loops over the points up to pointCount. Each entry is replaced by a new object.
        for (int i = 0; i < pointCount; i++) {
            // 角度
            float angle = (float) GeometryMath.angleFromVector(originalPoints[i].x - center.x, originalPoints[i].y - center.y);
            // 半径
            float radius = (float) Math.hypot(points[i].x - center.x, points[i].y - center.y);

            // 点移动
            points[i] = GeometryMath.offsetPoint((angle + rotation) % 360, radius, center);
        }

        updateDirection(direction);
    }

    /**
     * History, direction, scale, width and margin survive a type change.
     */
    private void reset() {
        closed = false;
        points = null;
        pointCount = 0;
        center = null;
        path = null;
        originalPoints = null;
        rotateHandle = null;
        selectedIndex = -1;
        baseAngle = 0;
        rotation = 0;
        supportRotate = false;
    }

    @Override
    public void setClosed(boolean flag) {
        // Closing a custom shape also allows rotation; other types only change the flag.
        this.closed = flag;

        if (type == 9) {
            supportRotate = true;
        }
    }

    @Override
    public boolean setDirection(int direction) {
        // The new direction is stored even when no path can be built yet.
        this.direction = direction;
        return updateDirection(direction);
    }

    @Override
    public boolean setScale(float scale) {
        // Empty, line and circle shapes never scale.
        if (type == 0 || type == 2) {
            return false;
        }

        if (type == 1) {
            return false;
        }

        // The scale passed in is compared with the previous one, which starts at 0, so the first
        // positive call counts as growth; growth stops once center.radius exceeds width, shrinking
        // once it drops below maxRadius.
        if (this.scale < scale && center.radius > width) {
            return false;
        }

        if (this.scale > scale && center.radius < maxRadius) {
            return false;
        }

        this.scale = scale;

        System.out.println("scale:" + scale + "radius:" + center.radius);

        for (int i = 0; i < pointCount; i++) {
            float radius = (float) Math.hypot(points[i].x - center.x, points[i].y - center.y);
            float pointAngle = (float) GeometryMath.angleFromVector(points[i].x - center.x, points[i].y - center.y);
            // Each call multiplies distances from center by the square root of scale, so scale 4
            // doubles them relative to the current size.
            radius *= Math.sqrt(scale);

            points[i] = GeometryMath.offsetPoint(pointAngle, radius, center);
            // The unrotated copy takes the same radius at the angle minus rotation, keeping both
            // arrays in step.
            originalPoints[i] = GeometryMath.offsetPoint((pointAngle - rotation + 360) % 360, radius, center);
        }

        // The handle reads only center's position and originalPoints, so center.radius can be
        // scaled afterwards.
        updateRotateHandle();

        center.radius *= Math.sqrt(scale);

        return true;
    }

    @Override
    public void setSupportRotate(boolean supportRotate) {
        this.supportRotate = supportRotate;
    }

    /**
     * 移动某个点，同时要重新计算几何中心点和包围盒
     */
    @Override
    public void changeGeometry(int index, GeometryPoints event) {
        // A negative index, such as selectedIndex -1 when nothing is selected, does nothing.
        if (index < 0) {
            return;
        }

        // An index at or past pointCount skips the edit but still recomputes; undo relies on this
        // and passes a null event.
        if (index < pointCount) {
            if (type == 1) {
                // Dragging a circle's point sets the radius to the touch's distance from it.
                float radius = (float) Math.hypot(event.x - points[index].x, event.y - points[index].y);
                points[index].radius = radius;
                originalPoints[index].radius = radius;
            } else {
                points[index] = event;
            }
        }

        updateBoundingBox();

        // Unrotated copies are derived by subtracting rotation from each point's angle about the
        // new center: a point at 100 degrees with rotation 30 is stored at 70.
        for (int i = 0; i < pointCount; i++) {
            float oldAngle = (float) GeometryMath.angleFromVector(points[i].x - center.x, points[i].y - center.y) - rotation;
            if (oldAngle < 0) {
                oldAngle += 360;
            }

            GeometryPoints p = GeometryMath.offsetPoint(oldAngle, (float) Math.hypot(points[i].x - center.x, points[i].y - center.y), center);
            originalPoints[i] = p;
        }

        updateRotateHandle();

        if (directionPath != null) {
            directionPath.createDirection(points, direction);
        }
    }

    @Override
    public void changeGeometry(GeometryPoints event) {
        // Moves the vertex chosen by the last successful pointIsIntersection.
        changeGeometry(selectedIndex, event);
    }

    @Override
    public void clearOpreationHistory() {
        if (history != null) {
            history.clear();
        }
    }

    /**
     * 更新几何图形的包围盒子
     */
    private void updateBoundingBox() {
        // Circles and lines keep the center set in createGeometry; open shapes are skipped as
        // well.
        if (type == 1 || type == 2) {
            return;
        }

        if (closed) {
            float[] box = new float[4];
            box[0] = points[0].x;
            box[1] = points[0].y;
            box[2] = points[0].x;
            box[3] = points[0].y;

            float centerX = center.x;
            float centerY = center.y;

            // Stops at the first null slot, so the points must be filled contiguously from index
            // 0.
            for (GeometryPoints point : points) {
                if (point == null) {
                    break;
                }

                if (box[0] > point.x) {
                    box[0] = point.x;
                }

                if (box[1] > point.y) {
                    box[1] = point.y;
                }

                if (box[2] < point.x) {
                    box[2] = point.x;
                }

                if (box[3] < point.y) {
                    box[3] = point.y;
                }
            }

            // The center is the box middle, not the vertex average, and the radius is half its
            // diagonal: box 100..300 on both axes gives center (200,200) and radius about 141.4.
            center.x = (box[0] + box[2]) / 2;
            center.y = (box[1] + box[3]) / 2;
            center.radius = (float) Math.hypot((box[0] - box[2]) / 2, (box[1] - box[3]) / 2);
        }
    }

    private void updateRotateHandle() {
        // The handle sits past the first unrotated vertex by margin plus 30: distance 100 and
        // margin 20 give 150.
        float handleRadius = (float) (Math.hypot(originalPoints[0].x - center.x, originalPoints[0].y - center.y) + margin + 30);
        baseAngle = (float) GeometryMath.angleFromVector(originalPoints[0].x - center.x, originalPoints[0].y - center.y);

        // baseAngle plus rotation keeps the handle turning with the shape.
        GeometryPoints p = GeometryMath.offsetPoint((baseAngle + rotation) % 360, handleRadius, center);

        // An existing handle is updated in place, so objects already returned by getRotateHandle
        // stay current.
        if (rotateHandle == null) {
            rotateHandle = new GeometryPoints(p.x, p.y, handleRadius);
        } else {
            rotateHandle.x = p.x;
            rotateHandle.y = p.y;
            rotateHandle.radius = handleRadius;
        }
    }
}
