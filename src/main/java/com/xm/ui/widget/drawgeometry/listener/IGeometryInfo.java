/*
 * Declares a shape model's contract. It builds the shape either from given points or from a canvas
 * size, optionally with a margin and a maximum radius. It edits single points or moves, rotates
 * and scales the whole shape, records operation points as history that can be cleared or stepped
 * back through, and supplies the outline and direction paths for drawing. The undo and adding
 * methods report through booleans whether they did anything.
 */
package com.xm.ui.widget.drawgeometry.listener;

import android.graphics.Path;

import com.xm.ui.widget.drawgeometry.model.GeometryPoints;

import java.util.List;

/**
 * The operations of a shape model (see GeometryModel).
 */
public interface IGeometryInfo {
    boolean addCustomPoints(GeometryPoints point);

    boolean addOpreationPointsToHistory();

    void changeGeometry(GeometryPoints point);

    void changeGeometry(int index, GeometryPoints point);

    void clearOpreationHistory();

    void createGeometry(GeometryPoints[] originalPoints, int width, int height);

    void createGeometry(GeometryPoints[] originalPoints, int width, int height, int margin, int maxRadius);

    void createGeometry(int width, int height);

    void createGeometry(int width, int height, int margin, int maxRadius);

    List<GeometryPoints> getAllPoint();

    Path getDirectionPath();

    Path getPath();

    GeometryPoints getPoints(int index);

    int getPointsCount();

    boolean hasOperationHistoryPoints();

    boolean isClosed();

    void setClosed(boolean closed);

    boolean isRotate(GeometryPoints point);

    boolean isSelectedFirstItem();

    boolean isSupportRotate();

    void setSupportRotate(boolean supportRotate);

    void moveAllPoints(float dx, float dy);

    boolean pointIsIntersection(GeometryPoints point);

    boolean retreatToPreviousOperationPoints();

    void rotateCenterOfGeometry(GeometryPoints point);

    void rotateCenterOfPoints(GeometryPoints center, float rotation);

    boolean setDirection(int direction);

    boolean setScale(float scale);
}
