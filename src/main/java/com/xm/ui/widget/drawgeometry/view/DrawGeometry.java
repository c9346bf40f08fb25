/*
 * A transparent SurfaceView, layered above other views, that draws the shape held by a
 * GeometryModel and lets the user edit it by touch. Each change goes through the model and is then
 * shown by drawGeometry, which locks the surface canvas, clears it and paints the shape, vertex
 * dots, rotate icon and direction path. onTouch sends a gesture to handleTouchDown, which picks a
 * dragMode, then to handleTouchMove, which applies that mode or a pinch scale, and to
 * handleTouchUp, which may close a custom polygon. Building a shape needs a non-zero view size,
 * and edits are saved to the model's history for undo, reported through RevokeStateListener.
 */
package com.xm.ui.widget.drawgeometry.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.task.RepeatingTask;
import com.xm.ui.widget.drawgeometry.listener.GeometryInterface;
import com.xm.ui.widget.drawgeometry.listener.RevokeStateListener;
import com.xm.ui.widget.drawgeometry.model.DirectionPath;
import com.xm.ui.widget.drawgeometry.model.GeometryPoints;
import com.xm.ui.widget.drawgeometry.model.GeometryModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import xm.com.xmuilibrary.R;

/**
 * 自定义view绘制几何图形
 */
public class DrawGeometry extends SurfaceView implements View.OnTouchListener, GeometryInterface {

  private SurfaceHolder surfaceHolder;
  private Paint paint;
  private GeometryModel geometryModel;
  /**
   * Anchor of the current gesture: set on ACTION_DOWN, moved to each ACTION_MOVE position after it
   * has been used, and cleared on ACTION_UP.
   */
  private GeometryPoints touchPoint;
  //用于设置几何图形线条颜色
  private int lineColor;
  //旋转图标ID
  private int rotateIconId;
  //表示触屏点数类型:0:初始化,1:单点触屏,2:多点触屏
  private int touchState = 0;
  //表示移动时拖动图形的不同操作:0:移动所有,1:移动单点,2:移动完成多边形,3:旋转
  private int dragMode = 0;
  private float scale = 1.0f;
  /**
   * Finger distance at the moment the second pointer went down; the pinch scale is measured
   * against it.
   */
  private float startDistance = 1.0f;
  /**
   * Guards onWindowFocusChanged so the first shape is built only once.
   */
  private boolean geometryCreated;
  private RevokeStateListener revokeListener;
  private boolean showPoints = true;
  private boolean showRotate = true;
  private boolean supportOperation = true;
  /**
   * Number of colour swaps done by the running setTwinkle task; the task stops at 20.
   */
  private int twinkleCount;
  private RepeatingTask twinkleTask;
  private int direction;
  /**
   * Copies of the points given to setGeometryPoints, used for the first build and by
   * revertToDefaultPoints.
   */
  private GeometryPoints[] originalPoints;
  private int defaultDirection;

  public DrawGeometry(Context context) {
    super(context);
    initView(context, null, 0);
  }

  public DrawGeometry(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs, 0);
  }

  public DrawGeometry(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context, attrs, defStyle);
  }

  private void drawGeometry() {
    // lockCanvas returns null while the surface is not available, and the frame is then skipped.
    Canvas canvas = surfaceHolder.lockCanvas();
    if (canvas == null){
      return;
    }
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    // 将画布清空
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    // The canvas is cleared twice, through drawColor and then a CLEAR-mode drawPaint. The paint
    // then switches to SRC, so later draws replace pixels instead of blending with old ones.
    canvas.drawPaint(paint);
    //重新画
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

    if (supportOperation && (showRotate && geometryModel.isSupportRotate())) {
      // The icon is decoded on every redraw and drawn centred on the model's rotate handle.
      Bitmap opBmp = BitmapFactory.decodeResource(getResources(), rotateIconId);
      //绘制图标及图标拖动后的旋转
      canvas.drawBitmap(opBmp, geometryModel.getRotateHandle().x - opBmp.getWidth() / 2,
              geometryModel.getRotateHandle().y - opBmp.getWidth() / 2, paint);

    }

    Path geometryPath = geometryModel.getPath();
    if (geometryPath != null) {
      paint.setStyle(Paint.Style.FILL);
      // The shape is filled faintly at alpha 50 and then outlined at alpha 200. While operations
      // are allowed, the outline is dashed, 4 px on and 8 px off.
      paint.setAlpha(50);
      canvas.drawPath(geometryPath, paint);
      paint.setStyle(Paint.Style.STROKE);
      //没有添加对图形的操作前绘制为实线,添加了对图形的操作后绘制为虚线
      if (supportOperation) {
        DashPathEffect effects = new DashPathEffect(new float[]{4, 8}, 1);
        paint.setPathEffect(effects);
      }
      paint.setAlpha(200);
      canvas.drawPath(geometryPath, paint);
    }

    // 把每个点画出来小圆圈
    if (showPoints && supportOperation)
      for (int i = 0; i < geometryModel.getPointsCount(); i++) {
        GeometryPoints point = geometryModel.getPoints(i);
        // For an open custom shape (type 9), the first vertex is a hollow ring that marks the
        // point to tap to close it. For type 2 with a forward or backward direction, the first
        // vertex is green and the rest use lineColor.
        if (i == 0 && !geometryModel.isClosed() && geometryModel.getType() == 9) {
          paint.setStyle(Paint.Style.STROKE);
        } else {
          //线
          if (geometryModel.getType() == 2 && (geometryModel.getDirection() == DirectionPath.DIRECTION_FORWARD || geometryModel.getDirection() == DirectionPath.DIRECTION_BACKWARD)) {
            if (i == 0)
              paint.setColor(Color.GREEN);
            else
              paint.setColor(lineColor);
          }
          paint.setStyle(Paint.Style.FILL);
        }
        paint.setPathEffect(null);
        canvas.drawCircle(point.x, point.y, 10, paint);
      }
    //绘制方向
    if (geometryModel.getDirection() != DirectionPath.NO_DIRECTION) {
      Path directionPath = geometryModel.getDirectionPath();
      if (directionPath != null) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(directionPath, paint);
      }
    }
    surfaceHolder.unlockCanvasAndPost(canvas);
  }

  private void initView(Context context, AttributeSet attrs, int defStyle) {
    // The model must exist before loadAttributes runs, since that method passes it the type from
    // XML.
    geometryModel = new GeometryModel();
    // 获取相关属性
    loadAttributes(attrs, defStyle);

    surfaceHolder = getHolder();
    // 设置画笔样式
    paint = new Paint();
    paint.setAlpha(100); //0 - 255
    // loadAttributes has already read lineColor, so the colour is set by the time it reaches the
    // paint here.
    paint.setColor(lineColor);

    paint.setStrokeWidth(3);
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);// 设置画笔的锯齿效果

    setFocusable(true);
    setOnTouchListener(this);

    // Drawing above the window with a transparent format lets the views underneath show through
    // the cleared pixels.
    setZOrderOnTop(true);
    surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
  }

  private void loadAttributes(AttributeSet attrs, int defStyle) {
    TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.DrawGeometry,
            defStyle, 0);
    // The defaults are the library's rotate icon, colour #ff3600 and type 0. With type 0,
    // onWindowFocusChanged builds no shape.
    rotateIconId = array.getResourceId(R.styleable.DrawGeometry_rotate_ico, R.drawable.icon_rotate);
    lineColor = array.getColor(R.styleable.DrawGeometry_line_color, Color.parseColor("#ff3600"));
    int defType = array.getInteger(R.styleable.DrawGeometry_geometry_type, 0);
    if (geometryModel != null) {
      geometryModel.setType(defType);
    }
    array.recycle();
  }

  // Calls when a touch event is dispatched to a view. calls before onTouchEvent
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (!supportOperation) {
      return false;
    }
    // Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP match for any finger.
    int action = event.getAction() & MotionEvent.ACTION_MASK;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        return handleTouchDown(event);
      case MotionEvent.ACTION_UP:
        handleTouchUp(event);
        return false;
      case MotionEvent.ACTION_MOVE:
        return handleTouchMove(event);
      // 非第一个手指按下
      case MotionEvent.ACTION_POINTER_DOWN:
        startDistance = getPointerDistance(event);
        // Pinch mode starts only when the fingers are more than 10 px apart, which keeps
        // startDistance, the divisor in handleTouchMove, away from zero.
        if (startDistance > 10f) {
          touchState = 2;
        }
        return false;
      case MotionEvent.ACTION_POINTER_UP:
        // Lifting an extra finger sets state 0, so later moves do nothing until the next
        // ACTION_DOWN.
        touchState = 0;
        return false;
    }
    return false;

  }

  /**
   * 处理ACTION_DOWN事件,并判断触摸点的不同操作
   *
   * @param event
   * @return
   */
  private boolean handleTouchDown(MotionEvent event) {
    // History is saved before anything changes, so each gesture can be undone as one step.
    boolean addedToHistory = geometryModel.addOpreationPointsToHistory();
    if (addedToHistory && revokeListener != null)
      revokeListener.onRevokeEnable(true);
    touchState = 1;
    touchPoint = new GeometryPoints(event.getX(), event.getY());
    // The checks run in this order: a vertex hit, a hit inside the shape, adding a point to an
    // open custom shape, then the rotate handle. Otherwise false is returned.
    if (geometryModel.pointIsIntersection(touchPoint)) {
      //任意图形的未完成的界面
      if (geometryModel.getType() == 9) {
        // Touching the selected first vertex of an open custom shape with at least three points is
        // a closing tap (mode 2). handleTouchMove ignores that mode and handleTouchUp completes
        // the close.
        if (geometryModel.isSelectedFirstItem() && geometryModel.getPointsCount() >= 3 && !geometryModel.isClosed()) {
          dragMode = 2;
          return true;
        }
        dragMode = 1;
        return true;
      }
      dragMode = 1;
      return true;
    } else if (geometryModel.containsPoint(touchPoint)) {// 触摸点在几何图形内
      dragMode = 0;
      return true;
    } else {
      if (geometryModel.getType() == 9 && !geometryModel.isClosed()) {
        // Returns false after adding the point, so this touch starts no drag.
        geometryModel.addCustomPoints(touchPoint);
        drawGeometry();
        return false;
      } else if (geometryModel.isRotate(touchPoint)) {
        dragMode = 3;
        return true;
      }
    }
    return false;
  }

  /**
   * 处理多点触控
   *
   * @param event
   * @return
   */
  private boolean handleTouchMove(MotionEvent event) {
    if (touchState == 2) {
      float distance = getPointerDistance(event);
      if (distance > 10f) {
        // The square root softens the pinch: fingers moving from 100 px to 400 px apart give a
        // ratio of 4 and a scale of 2. The ratio is always taken against startDistance, not
        // against the previous move.
        scale = (float) Math.sqrt(distance / startDistance);
        if (geometryModel.setScale(scale)) {
          drawGeometry();
          return true;
        }
      }
    } else if (touchState == 1) {
      if (dragMode == 0) {// 按住图形进行拖动，所有点的坐标都应该做出相应的变化
        // touchPoint still holds the previous event, so dx and dy are per-event steps: a move from
        // (100,100) to (105,98) shifts every point by (5,-2).
        float dx = event.getX() - touchPoint.x;
        float dy = event.getY() - touchPoint.y;
        geometryModel.moveAllPoints(dx, dy);
      } else if (dragMode == 1) {
        // The model receives the previous event's position, because touchPoint is updated only
        // further down.
        geometryModel.changeGeometry(touchPoint);
      }
      if (dragMode != 2) {
        drawGeometry();
        touchPoint.x = event.getX();
        touchPoint.y = event.getY();
        if (dragMode == 3) {// 旋转中心点图形
          // The rotation uses the new position, but it appears only at the next redraw, since
          // drawGeometry has already run above.
          geometryModel.rotateCenterOfGeometry(touchPoint);
        }
      }
    }
    return true;
  }

  /**
   * 处理触屏结束情况
   *
   * @param event
   */
  private void handleTouchUp(MotionEvent event) {
    // Closes a custom shape when the gesture ends on the selected first vertex with at least three
    // points. touchPoint here is the last move position, or the down position in mode 2.
    if (!geometryModel.isClosed()
            && geometryModel.pointIsIntersection(touchPoint)
            && geometryModel.getType() == 9
            && geometryModel.isSelectedFirstItem()
            && geometryModel.getPointsCount() >= 3) {
      geometryModel.setClosed(true);

      //点击最后的坐标点，移到第一个点一样的坐标点，为了绘制方向
      geometryModel.changeGeometry(geometryModel.getPointsCount(), geometryModel.getPoints(0));
      drawGeometry();
    }
    touchPoint = null;
  }

  /**
   * 获取触点距离
   *
   * @param event
   * @return
   */
  private float getPointerDistance(MotionEvent event) {
    // Needs two pointers. This is the straight-line distance between pointers 0 and 1; for
    // example, offsets of 30 and 40 give 50.
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  @Override
  public GeometryPoints[] getAllPoints() {
    if (geometryModel != null)
      return geometryModel.getPointArray();
    return null;
  }

  public void initAlerLineDirection(int direction) {
    // Only stores the value; neither the model nor the screen is updated.
    this.direction = direction;
  }

  public void initDirection(int direction) {
    // Kept as the default that revertToDefaultPoints restores, then applied.
    this.defaultDirection = direction;
    setDirection(direction);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);

    // First focus is when the view has a size. The icon is decoded only for its width and height
    // and is recycled afterwards. originalPoints may still be null here.
    if (hasWindowFocus && !geometryCreated && geometryModel.getType() != 0) {
      Bitmap opBmp = BitmapFactory.decodeResource(getResources(), rotateIconId);
      geometryModel.createGeometry(originalPoints, getWidth(), getHeight(), opBmp.getWidth(), opBmp.getHeight());
      drawGeometry();
      opBmp.recycle();
      geometryCreated = true;
    }
  }

  /**
   * Restore the last history state of added points(for cancel / revoke)
   */
  public void retreatToPreviousOperationPoints() {
    boolean retreated = geometryModel.retreatToPreviousOperationPoints();
    if (retreated) {
      drawGeometry();
    }
    // Revoke is disabled once the model has no history left, whether or not a step was undone.
    if (!geometryModel.hasOperationHistoryPoints() && revokeListener != null)
      revokeListener.onRevokeEnable(false);
  }

  /**
   * Revert to the default Geometry points
   */
   public void revertToDefaultPoints() {
    // History is cleared first, because the defaults replace every earlier state.
    geometryModel.clearOpreationHistory();

    if (originalPoints != null) {
      GeometryPoints[] defaultPointArr = new GeometryPoints[originalPoints.length];
      for (int i = 0; i < defaultPointArr.length; i++) {
        try {
          // Copies again so that model edits never reach originalPoints; a failed clone leaves a
          // null entry.
          defaultPointArr[i] = originalPoints[i].clone();
        } catch (CloneNotSupportedException e) {
          e.printStackTrace();
        }
      }

      direction = defaultDirection;
      // The type is the number of default points, the same rule as in setGeometryPoints.
      geometryModel.setType(defaultPointArr.length);
      Bitmap opBmp = BitmapFactory.decodeResource(getResources(), rotateIconId);
      geometryModel.createGeometry(defaultPointArr, getWidth(), getHeight(), opBmp.getWidth(), opBmp.getHeight());
      geometryModel.setDirection(direction);
      drawGeometry();
      opBmp.recycle();
    }
    if (revokeListener != null)
      revokeListener.onRevokeEnable(false);
  }

   public void rotateCenterOfPoints(float angle) {
    // Rotates about the view centre. With angle 0 the model is left untouched but the view still
    // redraws; a non-zero angle redraws twice.
    if (angle != 0) {
      geometryModel.rotateCenterOfPoints(new GeometryPoints(getWidth() / 2, getHeight() / 2), angle);
      drawGeometry();
    }
    drawGeometry();
  }

  /**
   * 设置几何图形方向
   *
   * @param direction 0:无方向,1、2:单向,3:双向
   */
   public void setDirection(int direction) {
    this.direction = direction;
    // Redraws only when the model's setDirection returns true.
    if (geometryModel.setDirection(direction))
      drawGeometry();
  }

  /**
   * 设置自定义点位
   *
   * @param points (x,y)
   */
  @Override
  public void setGeometryPoints(GeometryPoints[] points) {
    if (points != null) {
      originalPoints = new GeometryPoints[points.length];
      for (int i = 0; i < points.length; i++) {
        try {
          originalPoints[i] = points[i].clone();
        } catch (CloneNotSupportedException e) {
          e.printStackTrace();
        }
      }
      // The shape type is the point count, so four points give type 4. Before layout,
      // setGeometryType does nothing and returns false, and the copies wait in originalPoints for
      // onWindowFocusChanged.
      setGeometryType(points.length, points);
    }
  }

  @Override
  public void setGeometryType(int type) {
    setGeometryType(type, null);
  }

  @Override
  public boolean setGeometryType(int type, GeometryPoints[] points) {
    // A zero width means the view has no layout yet, so nothing is built, saved or redrawn, and
    // false is returned.
    if (getWidth() != 0) {
      Bitmap opBmp = BitmapFactory.decodeResource(getResources(), rotateIconId);
      // The current points go to history before the type changes, so the switch can be undone.
      boolean addedToHistory = geometryModel.addOpreationPointsToHistory();
      if (addedToHistory && revokeListener != null)
        revokeListener.onRevokeEnable(true);
      geometryModel.setType(type);
      geometryModel.createGeometry(points, getWidth(), getHeight(), opBmp.getWidth(), opBmp.getHeight());
      drawGeometry();
      if (opBmp != null && !opBmp.isRecycled())
        opBmp.recycle();
      return true;
    }
    return false;
  }

   public void setLineColor(int color) {
    lineColor = color;
    paint.setColor(lineColor);
  }

  /**
   * Add a listener for get the revoke state
   */
  public void setOnRevokeStateListener(RevokeStateListener revokeListener) {
    this.revokeListener = revokeListener;
  }

  public void setShowPoint(boolean isShow) {
    showPoints = isShow;
  }

  public void setShowRotate(boolean isShow) {
    showRotate = isShow;
  }

  public void setSupportOperation(boolean supportOperation) {
    this.supportOperation = supportOperation;
  }

  /**
   * Flashes the outline: each run sets twinkleColor on even counts and lineColor on odd ones, then
   * redraws. After 20 runs the task stops, the count resets and lineColor is restored. A running
   * flash is stopped first, but its count carries over.
   */
  public void setTwinkle(final int twinkleColor) {
    if (twinkleTask != null) {
      twinkleTask.stop();
      twinkleTask = null;
    }
    twinkleTask = new RepeatingTask(0, 1);
    twinkleTask.start(new Runnable() {
      @Override
      public void run() {
        paint.setColor(twinkleCount % 2 == 0 ? twinkleColor : lineColor);
        twinkleCount++;
        if (twinkleCount >= 20) {
          if (twinkleTask != null) {
            twinkleTask.stop();
            twinkleTask = null;
          }
          twinkleCount = 0;
          paint.setColor(lineColor);
        }
        drawGeometry();
      }
    }, 100, 200, TimeUnit.MILLISECONDS);
  }

  @Override
  public List<GeometryPoints> getVertex() {
    return geometryModel.getAllPoint();
  }
}
