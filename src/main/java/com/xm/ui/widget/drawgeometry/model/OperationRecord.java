package com.xm.ui.widget.drawgeometry.model;

/**
 * One undo step of GeometryModel: a copy of the points, their count and the direction at that time.
 */
public class OperationRecord {
    private GeometryPoints[] points;
    private int pointCount;
    private int direction;

    public GeometryPoints[] getPoints() {
        return points;
    }

    public void setPoints(GeometryPoints[] points) {
        this.points = points;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
