package com.xm.ui.widget.drawgeometry.model;

/**
 * A point of a shape in screen px; radius is used by circles and by the shape's center.
 */
public class GeometryPoints implements Cloneable {
    public float x;
    public float y;
    public float radius;

    public GeometryPoints() {
    }

    public GeometryPoints(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public GeometryPoints(float x, float y, float radius) {
        this(x, y);
        this.radius = radius;
    }

    /**
     * Keeps the point inside the canvas (0..width, 0..height). A size of 0 means not known yet and
     * leaves that axis as it is.
     */
    public void checkLegality(float width, float height) {
        if (width > 0) {
            x = Math.max(0, Math.min(x, width));
        }
        if (height > 0) {
            y = Math.max(0, Math.min(y, height));
        }
    }

    @Override
    public GeometryPoints clone() throws CloneNotSupportedException {
        return (GeometryPoints) super.clone();
    }
}
