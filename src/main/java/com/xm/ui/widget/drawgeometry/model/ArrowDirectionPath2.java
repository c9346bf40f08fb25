/*
 * Computes the marker points for a direction sign on a two-point segment. The sign is a short
 * stroke that crosses the segment at its midpoint, square to it, with two wing points that form an
 * arrow head at one end of the stroke. createDirection reads pts[0] and pts[1] and derives the
 * stroke ends and the segment angle an. It then fills mDirectionPoints1, and for TWO_WAY also
 * mDirectionPoints2, according to mDirection. Each stroke end lies 10% of the segment length from
 * the midpoint, and each wing is 5% of that length from its stroke end.
 */
package com.xm.ui.widget.drawgeometry.model;

import com.xm.ui.widget.drawgeometry.math.GeometryMath;

public class ArrowDirectionPath2 extends DirectionPath {
  @Override
  protected boolean createDirection(GeometryPoints[] pts, int direction) {
    // mDirection is stored before the checks, so a NO_DIRECTION call still records the new value
    // before returning false. Only pts[0] is tested for null; pts[1] is read without a check.
    mDirection = direction;
    if (pts[0] == null || mDirection == NO_DIRECTION)
      return false;
    if (mDirectionPoints1 == null) {
      mDirectionPoints1 = new GeometryPoints[4];
      mDirectionPoints1[0] = new GeometryPoints();
      mDirectionPoints1[1] = new GeometryPoints();
      mDirectionPoints1[2] = new GeometryPoints();
      mDirectionPoints1[3] = new GeometryPoints();
    }
    float midX = (pts[0].x + pts[1].x) / 2;
    float midY = (pts[0].y + pts[1].y) / 2;
    GeometryPoints centerPoint, topPoint;
    float an = 0;
    //1 创建矩形的顶边的中心点坐标
    float width = (float) Math.hypot(pts[0].x - pts[1].x, pts[0].y - pts[1].y);
    // If the midpoint and pts[0] share a y value, both ends share it and the segment is
    // horizontal, so the stroke is built straight along y and an stays 0. Example: (0,0),(100,0)
    // gives width 100, midpoint (50,0), centerPoint (50,-10) and topPoint (50,10).
    if (midY == pts[0].y) {
      centerPoint = new GeometryPoints(midX, midY - width * .1f);
      topPoint = new GeometryPoints(midX, midY + width * .1f);
    } else {
      // Other segments use their angle an, and the stroke ends lie 90 degrees to either side of
      // it. Adding 360 before % keeps the angle argument non-negative when an is below 90, since
      // Java's % keeps the sign of the dividend.
      an = (float) GeometryMath.angleFromVector(pts[0].x - pts[1].x, pts[0].y - pts[1].y);
      float offsetS = width * .1f;
      centerPoint = GeometryMath.offsetPoint((an - 90 + 360) % 360, offsetS, new GeometryPoints(midX, midY));
      topPoint = GeometryMath.offsetPoint((90 + an) % 360, offsetS, new GeometryPoints(midX, midY));
    }
    //计算顶边中心点与第一个点2的角度
    float vectorAX = topPoint.x - midX;
    float vectorAY = topPoint.y - midY;

    float vectorBX = pts[1].x - midX;
    float vectorBY = pts[1].y - midY;
    double vectorAngle = GeometryMath.angleFromVector(vectorAX, vectorAY);
    double vectorBAngle = GeometryMath.angleFromVector(vectorBX, vectorBY);
    // rotate is the angle of the midpoint-to-topPoint vector minus that of the midpoint-to-pts[1]
    // vector, brought into 0..360 the same way. Which side of 90 it falls on decides which stroke
    // end carries the arrow head.
    double rotate = (vectorAngle - vectorBAngle + 360) % 360;
    System.out.println("vectorAngle:" + vectorAngle + " " + vectorBAngle + " " + rotate);
    if (mDirection == DIRECTION_FORWARD) {
      if (rotate <= 90) {
        // The wings hang off element 0 at an+60 and an+120, so the head sits at centerPoint here
        // and at topPoint in the else branch, whose wings use an-60 and an-120.
        mDirectionPoints1[0] = centerPoint;
        mDirectionPoints1[1] = topPoint;
        //绘制箭头
        float angle = 60 + an;
        float offsetS = width * .05f;
        mDirectionPoints1[2] = GeometryMath.offsetPoint((angle) % 360, offsetS, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
        mDirectionPoints1[3] = GeometryMath.offsetPoint((an + 120) % 360, offsetS, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
      } else {
        mDirectionPoints1[0] = topPoint;
        mDirectionPoints1[1] = centerPoint;
        //绘制箭头
        float angle = an - 60 + 360;
        float offsetS = width * .05f;
        mDirectionPoints1[2] = GeometryMath.offsetPoint((angle) % 360, offsetS, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
        mDirectionPoints1[3] = GeometryMath.offsetPoint((an - 120 + 360) % 360, offsetS, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
      }
      return true;
    } else if (mDirection == DIRECTION_BACKWARD) {
      // This uses the same two orderings as direction 1, chosen by rotate > 90 instead of rotate
      // <= 90, so the two directions never pick the same one.
      if (rotate > 90) {
        mDirectionPoints1[0] = centerPoint;
        mDirectionPoints1[1] = topPoint;
        //绘制箭头
        float angle = 60 + an;
        float offsetS = width * .05f;
        mDirectionPoints1[2] = GeometryMath.offsetPoint((angle) % 360, offsetS, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
        mDirectionPoints1[3] = GeometryMath.offsetPoint((an + 120) % 360, offsetS, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
      } else {
        mDirectionPoints1[0] = topPoint;
        mDirectionPoints1[1] = centerPoint;
        //绘制箭头
        float angle = an - 60 + 360;
        float offsetS = width * .05f;
        mDirectionPoints1[2] = GeometryMath.offsetPoint((angle) % 360, offsetS, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
        mDirectionPoints1[3] = GeometryMath.offsetPoint((an - 120 + 360) % 360, offsetS, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
      }
      return true;
    } else if (mDirection == TWO_WAY) {
      // TWO_WAY fills both arrays with the same offsetS: mDirectionPoints1 puts a head at
      // centerPoint and mDirectionPoints2 puts the mirrored head at topPoint.
      if (mDirectionPoints2 == null) {
        mDirectionPoints2 = new GeometryPoints[4];
        mDirectionPoints2[0] = new GeometryPoints();
        mDirectionPoints2[1] = new GeometryPoints();
        mDirectionPoints2[2] = new GeometryPoints();
        mDirectionPoints2[3] = new GeometryPoints();
      }
      mDirectionPoints1[0] = centerPoint;
      mDirectionPoints1[1] = topPoint;
      //绘制箭头
      float offsetS = width * .05f;
      mDirectionPoints1[2] = GeometryMath.offsetPoint((an + 60) % 360, offsetS, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
      mDirectionPoints1[3] = GeometryMath.offsetPoint((an + 120) % 360, offsetS, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));

      mDirectionPoints2[0] = topPoint;
      mDirectionPoints2[1] = centerPoint;
      //绘制箭头
      mDirectionPoints2[2] = GeometryMath.offsetPoint((an - 60 + 360) % 360, offsetS, new GeometryPoints(mDirectionPoints2[0].x, mDirectionPoints2[0].y));
      mDirectionPoints2[3] = GeometryMath.offsetPoint((an - 120 + 360) % 360, offsetS, new GeometryPoints(mDirectionPoints2[0].x, mDirectionPoints2[0].y));
    }
    // Any other direction value also returns true here and leaves both point arrays as they were.
    return true;
  }
}
