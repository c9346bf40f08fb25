/*
 * Declares what the shape view offers: reading all points or only the vertices, setting points,
 * and choosing the shape type, alone or together with points, in which case a boolean is returned.
 */
package com.xm.ui.widget.drawgeometry.listener;

import com.xm.ui.widget.drawgeometry.model.GeometryPoints;

import java.util.List;

/**
 * What the shape-drawing view offers its users.
 */
public interface GeometryInterface {
    GeometryPoints[] getAllPoints();

    List<GeometryPoints> getVertex();

    void setGeometryPoints(GeometryPoints[] points);

    void setGeometryType(int type);

    boolean setGeometryType(int type, GeometryPoints[] points);
}
