/*
 * Holds the arrow geometry that a subclass's createDirection fills and turns it into an Android
 * Path. Each set of points becomes three segments drawn from its slot 0. createDirection must run
 * first, because the path is null until mDirectionPoints1 exists.
 */
package com.xm.ui.widget.drawgeometry.model;

import android.graphics.Path;

abstract public class DirectionPath {
    /**
     * 箭头占线段长度的比例
     */
    protected static final float ARROW_RATIO = 0.05f;
    /**
     * 箭头线间隔占两端点之间距离的比例
     */
    protected static final float ARROW_LINE_RATIO = 0.10f;

    public static final int NO_DIRECTION = 0;
    public static final int DIRECTION_FORWARD = 1;
    public static final int DIRECTION_BACKWARD = 2;
    public static final int TWO_WAY = 3;

    protected Path mDirectionPath;
    protected int mDirection = NO_DIRECTION;
    /**
     * Slots hold the tip, the tail and the two barb ends, in that order.
     */
    protected GeometryPoints[] mDirectionPoints1;
    protected GeometryPoints[] mDirectionPoints2;

    public Path getDirectionPath() {
        if (mDirectionPoints1 == null) {
            return null;
        }

        if (mDirectionPath == null) {
            mDirectionPath = new Path();
        }
        // The same Path object is reset and refilled on every call, so a reference a caller kept
        // changes with it.
        mDirectionPath.reset();

        mDirectionPath.moveTo(mDirectionPoints1[0].x, mDirectionPoints1[0].y);
        mDirectionPath.lineTo(mDirectionPoints1[1].x, mDirectionPoints1[1].y);
        mDirectionPath.moveTo(mDirectionPoints1[0].x, mDirectionPoints1[0].y);
        mDirectionPath.lineTo(mDirectionPoints1[2].x, mDirectionPoints1[2].y);
        mDirectionPath.moveTo(mDirectionPoints1[0].x, mDirectionPoints1[0].y);
        mDirectionPath.lineTo(mDirectionPoints1[3].x, mDirectionPoints1[3].y);

        // Any other mDirection value, NO_DIRECTION included, falls through and still returns the
        // first arrow.
        if (mDirection == DIRECTION_FORWARD || mDirection == DIRECTION_BACKWARD) {
            return mDirectionPath;
        } else if (mDirection == TWO_WAY) {
            // A TWO_WAY direction without a second array discards the path already built and
            // returns null.
            if (mDirectionPoints2 == null) {
                return null;
            }

            mDirectionPath.moveTo(mDirectionPoints2[0].x, mDirectionPoints2[0].y);
            mDirectionPath.lineTo(mDirectionPoints2[1].x, mDirectionPoints2[1].y);
            mDirectionPath.moveTo(mDirectionPoints2[0].x, mDirectionPoints2[0].y);
            mDirectionPath.lineTo(mDirectionPoints2[2].x, mDirectionPoints2[2].y);
            mDirectionPath.moveTo(mDirectionPoints2[0].x, mDirectionPoints2[0].y);
            mDirectionPath.lineTo(mDirectionPoints2[3].x, mDirectionPoints2[3].y);
        }
        return mDirectionPath;
    }

    protected abstract boolean createDirection(GeometryPoints[] points , int direction);
}
