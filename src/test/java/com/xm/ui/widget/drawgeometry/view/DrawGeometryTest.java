/*
 * Tests the DrawGeometry shape editor on a 1000 x 800 view. Shapes come from the geometry_type
 * attribute or from setGeometryType. A drag inside moves the whole shape, a drag on a vertex moves
 * just that vertex, and the rotate handle or rotateCenterOfPoints turns it.
 * retreatToPreviousOperationPoints undoes one step. The private geometryModel is read by
 * reflection to reach the rotate handle and the paths.
 */
package com.xm.ui.widget.drawgeometry.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PathMeasure;
import android.view.MotionEvent;

import com.renvoto.antlink.R;
import com.xm.ui.widget.drawgeometry.math.GeometryMath;
import com.xm.ui.widget.drawgeometry.model.GeometryModel;
import com.xm.ui.widget.drawgeometry.model.GeometryPoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DrawGeometryTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    // A 1000 x 800 view of the given XML geometry_type.
    private DrawGeometry view(int type) {
        // layout gives the view its size without a window; the default shapes are placed from that
        // size, so the rectangle's first corner (250, 200) is a quarter of each side in.
        DrawGeometry dg = new DrawGeometry(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.geometry_type, String.valueOf(type)).build());
        dg.layout(0, 0, 1000, 800);
        return dg;
    }

    private static void touch(DrawGeometry dg, int action, float x, float y) {
        dg.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Down, a single move to the end point, then up.
     */
    private static void drag(DrawGeometry dg, float fromX, float fromY, float toX, float toY) {
        touch(dg, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(dg, MotionEvent.ACTION_MOVE, toX, toY);
        touch(dg, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void tap(DrawGeometry dg, float x, float y) {
        touch(dg, MotionEvent.ACTION_DOWN, x, y);
        touch(dg, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * geometryModel is private, so reflection reads it.
     */
    private static GeometryModel model(DrawGeometry dg) throws Exception {
        Field model = DrawGeometry.class.getDeclaredField("geometryModel");
        model.setAccessible(true);
        return (GeometryModel) model.get(dg);
    }

    /**
     * Compares within 0.01 px because moves and turns go through floating point.
     */
    private static void assertVertex(DrawGeometry dg, int i, float x, float y) {
        GeometryPoints p = dg.getVertex().get(i);
        assertEquals(x, p.x, 0.01);
        assertEquals(y, p.y, 0.01);
    }

    @Test
    public void xmlRectangleDragsUndoesAndReverts() {
        DrawGeometry dg = view(4);
        // Called by hand, as a window would, before any vertex is read.
        dg.onWindowFocusChanged(true);
        assertEquals(4, dg.getVertex().size());
        assertVertex(dg, 0, 250, 200);
        boolean[] revoke = {false};
        // The listener reports whether an undo step is available.
        dg.setOnRevokeStateListener(enable -> revoke[0] = enable);
        // drag the whole shape from inside
        touch(dg, MotionEvent.ACTION_DOWN, 500, 400);
        touch(dg, MotionEvent.ACTION_MOVE, 550, 420);
        touch(dg, MotionEvent.ACTION_UP, 550, 420);
        assertTrue(revoke[0]);
        assertVertex(dg, 0, 300, 220);
        // drag one vertex
        touch(dg, MotionEvent.ACTION_DOWN, 800, 620);
        touch(dg, MotionEvent.ACTION_MOVE, 900, 700);
        touch(dg, MotionEvent.ACTION_UP, 900, 700);
        assertVertex(dg, 2, 900, 700);
        assertVertex(dg, 0, 300, 220);
        // Each undo removes one step, and after both the listener reports none left.
        dg.retreatToPreviousOperationPoints();
        assertVertex(dg, 2, 800, 620);
        assertTrue(revoke[0]);
        dg.retreatToPreviousOperationPoints();
        assertVertex(dg, 0, 250, 200);
        assertFalse(revoke[0]);

        // caller's points are the default that revertToDefaultPoints restores
        dg.setGeometryPoints(new GeometryPoints[]{new GeometryPoints(100, 100), new GeometryPoints(100, 300),
                new GeometryPoints(300, 300), new GeometryPoints(300, 100)});
        assertTrue(revoke[0]);
        // While the drag is still held, 50 px in x already moves vertex 0 to (150, 100);
        // revertToDefaultPoints then restores the caller's points and clears the undo state.
        touch(dg, MotionEvent.ACTION_DOWN, 200, 200);
        touch(dg, MotionEvent.ACTION_MOVE, 250, 200);
        assertVertex(dg, 0, 150, 100);
        dg.revertToDefaultPoints();
        assertVertex(dg, 0, 100, 100);
        assertFalse(revoke[0]);
        // a quarter turn clockwise about the view's centre (500, 400)
        dg.rotateCenterOfPoints(90);
        // (100, 100) lies at (-400, -300) from the centre; a clockwise quarter turn maps (dx, dy)
        // to (-dy, dx), giving (300, -400), so (800, 0).
        assertVertex(dg, 0, 800, 0);
    }

    @Test
    public void rotateHandleTurnsTheShapeWhereItIsDrawn() throws Exception {
        DrawGeometry dg = view(4);
        dg.onWindowFocusChanged(true);
        // a move that is undone leaves centre and handle where the shape is again
        drag(dg, 500, 400, 550, 420);
        dg.retreatToPreviousOperationPoints();
        GeometryPoints handle = model(dg).getRotateHandle();
        // the handle dragged a quarter turn clockwise about the centre (500, 400) turns the rectangle with it
        touch(dg, MotionEvent.ACTION_DOWN, handle.x, handle.y);
        // A clockwise quarter turn about (500, 400) sends (hx, hy) to (900 - hy, hx - 100); corner
        // 0 at (-250, -200) from the centre becomes (200, -250), so (700, 150).
        touch(dg, MotionEvent.ACTION_MOVE, 900 - handle.y, handle.x - 100);
        touch(dg, MotionEvent.ACTION_UP, 900 - handle.y, handle.x - 100);
        assertVertex(dg, 0, 700, 150);
    }

    @Test
    public void quadrilateralUndoesAndTurnsAboutTheViewCentre() {
        DrawGeometry dg = view(10);
        dg.onWindowFocusChanged(true);
        assertEquals(4, dg.getVertex().size());
        assertVertex(dg, 0, 333, 160);
        drag(dg, 500, 400, 550, 420);
        // The drag of (50, 20) moves corner 0 from (333, 160) to (383, 180).
        assertVertex(dg, 0, 383, 180);
        dg.retreatToPreviousOperationPoints();
        assertVertex(dg, 0, 333, 160);
        dg.rotateCenterOfPoints(90);
        // (333, 160) lies at (-167, -240) from (500, 400); the quarter turn gives (240, -167), so
        // (740, 233).
        assertVertex(dg, 0, 740, 233);
    }

    @Test
    public void horizontalLineArrowsPointOppositeWays() throws Exception {
        DrawGeometry dg = view(0);
        // Type 2 with a line from (100, 400) to (900, 400), midpoint (500, 400).
        dg.setGeometryType(2, new GeometryPoints[]{new GeometryPoints(100, 400), new GeometryPoints(900, 400)});
        // the path starts at the arrow's tip: 80 px above or below the midpoint (500, 400)
        dg.setDirection(1);
        // approximate returns fraction, x, y triples, so index 2 is the y of the path's first
        // point.
        float forward = model(dg).getDirectionPath().approximate(1f)[2];
        dg.setDirection(2);
        float backward = model(dg).getDirectionPath().approximate(1f)[2];
        // The two tips sit on either side of y = 400, one 80 above and one 80 below.
        assertEquals(800, forward + backward, 0.01);
        assertEquals(80, Math.abs(forward - 400), 0.01);
    }

    @Test
    public void twoWayLineBecomesACircle() {
        DrawGeometry dg = view(2);
        dg.onWindowFocusChanged(true);
        dg.setDirection(3);
        // Switching to type 1 after setting direction 3 on a line leaves one vertex.
        dg.setGeometryType(1);
        assertEquals(1, dg.getVertex().size());
    }

    @Test
    public void freePolygonClosesOnTheFirstVertexOnlyFromThreePoints() throws Exception {
        DrawGeometry dg = view(0);
        // Type 9 starts from one vertex at (250, 200) and adds a point per tap.
        dg.setGeometryType(9);
        assertVertex(dg, 0, 250, 200);
        // With only two points, a tap on the first vertex does not close the shape; the path is
        // the single 350 px edge from (250, 200) to (600, 200).
        tap(dg, 600, 200);
        tap(dg, 250, 200);
        assertEquals(2, dg.getVertex().size());
        // still open: the path has no edge back to the first vertex
        assertEquals(350, new PathMeasure(model(dg).getPath(), false).getLength(), 0.01);
        // After a third point, a tap on the first vertex closes the shape, and the later tap at
        // (900, 700) adds nothing.
        tap(dg, 600, 600);
        tap(dg, 250, 200);
        tap(dg, 900, 700);
        assertEquals(3, dg.getVertex().size());
        // A drag from inside the closed triangle moves every vertex 10 px in x while it is still
        // held.
        touch(dg, MotionEvent.ACTION_DOWN, 400, 300);
        touch(dg, MotionEvent.ACTION_MOVE, 410, 300);
        assertVertex(dg, 0, 260, 200);
        touch(dg, MotionEvent.ACTION_UP, 410, 300);
        // with a direction arrow, undo walks back through the added points
        dg.setDirection(1);
        // Six undos bring the shape back to its single starting vertex.
        for (int i = 0; i < 6; i++) dg.retreatToPreviousOperationPoints();
        assertEquals(1, dg.getVertex().size());

        // the eighth vertex closes it by itself, and the handle turns it about its centre (400, 450)
        dg.setGeometryType(9);
        for (int i = 1; i <= 8; i++) tap(dg, 100 * i, 700);
        assertEquals(8, dg.getVertex().size());
        GeometryPoints handle = model(dg).getRotateHandle();
        // The quarter turn about (400, 450) sends the handle to (850 - hy, hx + 50); vertex 0, the
        // start (250, 200), lies at (-150, -250) from the centre, which becomes (250, -150), so
        // (650, 300).
        drag(dg, handle.x, handle.y, 850 - handle.y, handle.x + 50);
        assertVertex(dg, 0, 650, 300);

        // an open one turns about the view's centre too
        dg.setGeometryType(9);
        tap(dg, 600, 200);
        // Vertex 1 (600, 200) lies at (100, -200) from (500, 400); the quarter turn gives (200,
        // 100), so (700, 500).
        dg.rotateCenterOfPoints(90);
        assertVertex(dg, 1, 700, 500);
    }

    @Test
    public void geometryMathAnglesClockwiseFromUp() {
        // Angles run clockwise from straight up in screen coordinates, where y grows downward, so
        // (1, -1) points up and right at 45.
        assertEquals(45, GeometryMath.angleFromVector(1, -1), 1e-9);
        assertEquals(135, GeometryMath.angleFromVector(1, 1), 1e-9);
        assertEquals(225, GeometryMath.angleFromVector(-1, 1), 1e-9);
        assertEquals(315, GeometryMath.angleFromVector(-1, -1), 1e-9);
        // A 10 px offset at 90 degrees moves right, taking (5, 5) to (15, 5).
        GeometryPoints p = GeometryMath.offsetPoint(90, 10, new GeometryPoints(5, 5));
        assertEquals(15, p.x, 1e-4);
        assertEquals(5, p.y, 1e-4);
        p = GeometryMath.offsetPoint(360, 10, new GeometryPoints(5, 5));
        assertEquals(0, p.x, 0);
        assertEquals(0, p.y, 0);
    }
}
