/*
 * Draws an angle measurement as two rays meeting at vertex B, with a curved marker between them
 * and an optional angle label, and lets the user hit-test and drag it. DrawObj draws from
 * zoom-scaled copies of the three points and stores the scaled outline through setObjPath.
 * ClickJudge records the press point in selectdowm and returns a mode. MoveObj takes that mode and
 * adds the drag offset from selectdowm to the press-time positions in ObjallPoint, so ClickJudge
 * has to run before each drag.
 */
package com.norribex.client.Meterbox.iLDM.EditImage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;

public class DrawAngleObject extends DrawObject{

	private Point TriangleA;
	private Point TriangleB;
	private Point TriangleC;
	//三个点的选框
	private Rect TriangleRectA = new Rect();
	private Rect TriangleRectB = new Rect();
	private Rect TriangleRectC = new Rect();

	private String marklableA;
	private String marklableC;
	private String marklableAngle;
	
	public Point getTriangleA() {
		return TriangleA;
	}
	public void setTriangleA(Point triangleA) {
		TriangleA = triangleA;
	}
	public Point getTriangleB() {
		return TriangleB;
	}
	public void setTriangleB(Point triangleB) {
		TriangleB = triangleB;
	}
	public Point getTriangleC() {
		return TriangleC;
	}
	public void setTriangleC(Point triangleC) {
		TriangleC = triangleC;
	}
	/**
	 * Rebuilds and returns the same Rect on every call: a square that reaches recsize on each side
	 * of A. For example, A=(100,50) with a recsize of 20 gives (80,30)-(120,70). Returns null
	 * while A is unset. The B and C versions work the same way.
	 */
	public Rect getTriangleRectA() {
		if (TriangleA == null) {
			return null;
		}
		TriangleRectA.left = TriangleA.x - recsize;
		TriangleRectA.top = 		TriangleA.y - recsize;
		TriangleRectA.right = 	TriangleA.x + recsize;
		TriangleRectA.bottom = 	TriangleA.y + recsize;
		return TriangleRectA;
	}
	public Rect getTriangleRectB() {
		if (TriangleB == null) {
			return null;
		}
		TriangleRectB.left = TriangleB.x - recsize;
		TriangleRectB.top = 		TriangleB.y - recsize;
		TriangleRectB.right = 	TriangleB.x + recsize;
		TriangleRectB.bottom = 	TriangleB.y + recsize;
		return TriangleRectB;
	}
	public Rect getTriangleRectC() {
		if (TriangleC == null) {
			return null;
		}
		TriangleRectC.left = TriangleC.x - recsize;
		TriangleRectC.top = 		TriangleC.y - recsize;
		TriangleRectC.right = 	TriangleC.x + recsize;
		TriangleRectC.bottom = 	TriangleC.y + recsize;
		return TriangleRectC;
	}
	public String getMarklableA() {
		return marklableA;
	}
	public void setMarklableA(String marklableA) {
		this.marklableA = marklableA;
	}
	public String getMarklableC() {
		return marklableC;
	}
	public void setMarklableC(String marklableC) {
		this.marklableC = marklableC;
	}
	public String getMarklableAngle() {
		return marklableAngle;
	}
	public void setMarklableAngle(String marklableAngle) {
		this.marklableAngle = marklableAngle;
	}
	//---------------------------------------------------------------------------
	//
	// 函数 ：  DrawObj()
	//  绘图函数
	// 返回 ： void 
	//
	//---------------------------------------------------------------------------
	public void DrawObj(Canvas canvas,Paint paint,int textSize,double zoombei){
		if (this == null) {
			return;
		}
		
		DrawAngle(canvas, paint,textSize,zoombei);
	}
	
	//两个数据标尺，一个弧线标尺，一个角度
	private void DrawAngle(Canvas canvas, Paint paint,int textSize,double zoombei){
		//画线
		paint.setStyle(Paint.Style.STROKE); 
		paint.setColor(lineColor);
		Path linepath = new Path();
		//按显示图片的比例放大
		Point TriangleA = new Point(	(int)(this.TriangleA.x*zoombei),	(int)(this.TriangleA.y*zoombei)	);
		Point TriangleB = new Point(	(int)(this.TriangleB.x*zoombei),	(int)(this.TriangleB.y*zoombei)	);
		Point TriangleC = new Point(	(int)(this.TriangleC.x*zoombei),	(int)(this.TriangleC.y*zoombei)	);
		linepath.moveTo(TriangleA.x, TriangleA.y);
		linepath.lineTo(TriangleB.x, TriangleB.y);
		linepath.lineTo(TriangleC.x,TriangleC.y);
		// The stored path is in scaled coordinates, and ClickJudge tests body hits against it.
		this.setObjPath(linepath);
		canvas.drawPath(linepath, paint);
		
		
		//画圆弧
		RectF arcRectF = new RectF(TriangleB.x-40,TriangleB.y-40,TriangleB.x+40,TriangleB.y+40);
		paint.setColor(Color.GREEN);
		// newpoint1 and newpoint2 lie 50 px from B along BA and BC, each capped at its arm's
		// length. The uncapped points 2000 px out along each arm have a midpoint that gives a
		// direction between the two arms. newpoint3 lies 50 px from B in that direction and is the
		// control point of the quadratic curve from newpoint1 to newpoint2.
		int count = 50;
		Point  newpoint1 = SpecifiedDistancePoint(TriangleA, TriangleB, count,true);
		Point  newpoint2 = SpecifiedDistancePoint(TriangleC, TriangleB, count,true);
		Point  newpointtemp1 = SpecifiedDistancePoint(TriangleA, TriangleB, 2000,false);
		Point  newpointtemp2 = SpecifiedDistancePoint(TriangleC, TriangleB, 2000,false);
		int pointcount = (int) (DoublePointCount(newpointtemp1, newpointtemp2)/2);
		Point  newpointtemp = SpecifiedDistancePoint(newpointtemp1, newpointtemp2, pointcount,true);
		Point  newpoint3 = SpecifiedDistancePoint(newpointtemp, TriangleB, count,false);
		// If the direction is undefined, for example when that midpoint falls on B, 0/0 yields NaN
		// and the int casts give 0. The resulting (0,0) is replaced by a point count px to the
		// right of B.
		if (newpoint3.x == 0 && newpoint3.y == 0) {
			newpoint3.x = TriangleB.x + count;
			newpoint3.y = TriangleB.y;
		}
		
		paint.setColor(Color.RED);
		Path pathArc = new Path();
		pathArc.moveTo(newpoint1.x, newpoint1.y);
		pathArc.quadTo(newpoint3.x, newpoint3.y, newpoint2.x, newpoint2.y);
		canvas.drawPath(pathArc, paint);
		
		//画标尺
		paint.setColor(this.textColor);
		paint.setTextSize((int) (textSize*zoombei));
		float	f = (float) (DoublePointCount(newpoint1, newpoint2)/2-textSize);
		paint.setStyle(Paint.Style.FILL); 
		if (this.showLable ) {
			if (getMarklableAngle() != null) {
				// The label runs along a 200 px path from B toward the same midpoint, 40 px along
				// the path and 10 px across it.
				Point drawtextpoint = SpecifiedDistancePoint(newpointtemp, TriangleB, 200,false);
				Path  drawtextpath = new Path();
				drawtextpath.moveTo(TriangleB.x, TriangleB.y);
				drawtextpath.lineTo(drawtextpoint.x, drawtextpoint.y);
				canvas.drawTextOnPath(getMarklableAngle(), drawtextpath, 40, 10, paint);
			}
		}
	}
	
	//已知两点，求距离其中一点（离B最近的点）指定距离的点
	private Point SpecifiedDistancePoint(Point A,Point B,int count,boolean autocont){
		// Returns the point count px from B toward A. atan of the slope gives the angle, and the
		// branch on A.x flips the sign when A lies left of B. For example, A=(0,30), B=(40,0),
		// count 25 gives cos 0.8 and sin -0.6, so the result is (40-20, 0+15) = (20,15). With
		// autocont, count is first capped at |AB| so the point never passes A.
		Point point=new Point();
		int doublecount = (int) DoublePointCount(A, B);
		if (autocont&&doublecount < count) {
			count = doublecount;
		}
		if (A.x >= B.x) {
			point.x = (int) (Math.cos(Math.atan((double) (A.y - B.y) / (A.x - B.x))) * count + B.x);
			point.y = (int) (Math.sin(Math.atan((double) (A.y - B.y) / (A.x - B.x))) * count + B.y);
		} else {
			point.x = (int) (B.x - Math.cos(Math.atan((double) (A.y - B.y) / (A.x - B.x))) * count);
			point.y = (int) (B.y - Math.sin(Math.atan((double) (A.y - B.y) / (A.x - B.x))) * count);
		}
		return point;
	}
	
	//两点之间的距离
	private double DoublePointCount(Point A,Point B){
		return 
				Math.sqrt( (A.x - B.x) * (A.x - B.x)+ (A.y - B.y) * (A.y - B.y));
	}

	//---------------------------------------------------------------------------
	//
	// 函数 ：  ClickJudge()
	//  检验所要选中的元素是否在当前对象总
	// 参数 ： MotionEvent event:当前的触摸事件
	// 返回 ： int点击型号：0：移动；1：第一个点；2：第二个点；3：第三个点。
	//
		//---------------------------------------------------------------------------
	public int ClickJudge(MotionEvent event) {
			// The boxes are tried in the order A, B, C, so where they overlap the earlier point
			// wins; -1 means nothing was hit. selectdowm is overwritten on every call and becomes
			// the drag origin for MoveObj.
			int pressmode = -1;
			selectdowm = new Point((int) event.getX(), (int) event.getY());
			if (getTriangleRectA().contains((int) event.getX(), (int) event.getY())) {
				pressmode = 1;
			} else if (getTriangleRectB().contains((int) event.getX(),
					(int) event.getY())) {
				pressmode = 2;
			} else if (getTriangleRectC().contains((int) event.getX(), (int) event.getY())) {
				pressmode = 3;
			} else if (StaticClass.isContainsPoint(getObjPath(),
					(int) event.getX(), (int) event.getY())) {
				pressmode = 0;
			}
			return pressmode;
	}

	//---------------------------------------------------------------------------
	//
	// 函数 ：  MoveObj()
	//  移动选中对象
	// 参数 ： int pressmode:当前选中的对象
	// 返回 ： void 
	//
	//---------------------------------------------------------------------------
	public void MoveObj(MotionEvent event,int pressmode,List<Point> ObjallPoint,int viewWidth,int viewHeight) {
		if (this == null) {
			return;
		}
		// Clamping to the view applies only to single-point moves; whole-object moves use the raw
		// event position.
		int tempx = (int) event.getX();
		if (tempx > viewWidth) {
			tempx = viewWidth;
		} else if (tempx < 0) {
			tempx = 0;
		}
		int tempY = (int) event.getY();
		if (tempY > viewHeight) {
			tempY = viewHeight;
		} else if (tempY < 0) {
			tempY = 0;
		}
		// 移动整个对象
		if (pressmode == 0) {
			// Each branch checks the lock on its own, so a locked object ignores every mode.
			if (getLock()) {
				return;
			}
			// Shifts A, B and C by the event's offset from selectdowm, added to ObjallPoint
			// entries 0-2. This happens only when A would move more than 5 px on either axis. For
			// example, A and its snapshot at (100,100), press (10,10), event (13,20) gives an
			// offset of (3,10); y differs by 10, so all points move. The Point objects are changed
			// in place.
			if (Math.abs(  getTriangleA().x - ObjallPoint.get(0).x -   (int) (event.getX() - selectdowm.x)	)>5
					||Math.abs(  getTriangleA().y - ObjallPoint.get(0).y -   (int) (event.getY() - selectdowm.y)	)>5) {
				getTriangleA().x =ObjallPoint.get(0).x +	(int) (event.getX() - selectdowm.x);
				getTriangleA().y =ObjallPoint.get(0).y +	(int) (event.getY() - selectdowm.y);
				
				getTriangleB().x = ObjallPoint.get(1).x + (int) (event.getX() - selectdowm.x);
				getTriangleB().y = ObjallPoint.get(1).y + (int) (event.getY() - selectdowm.y);

				getTriangleC().x = ObjallPoint.get(2).x + (int) (event.getX() - selectdowm.x);
				getTriangleC().y = ObjallPoint.get(2).y + (int) (event.getY() - selectdowm.y);
				}
			
		}
		// 移动第二个点
		else if (pressmode == 2) {
			if (getLock()) {
				return;
			}
			getTriangleB().x = tempx;
			getTriangleB().y = tempY;
		}
		// 移动第一个点
		else if (pressmode == 1) {
			if (getLock()) {
				return;
			}
			getTriangleA().x = tempx;
			getTriangleA().y = tempY;
		} else if (pressmode == 3) {
			if (getLock()) {
				return;
			}
			getTriangleC().x = tempx;
			getTriangleC().y = tempY;
		}
	}

}
