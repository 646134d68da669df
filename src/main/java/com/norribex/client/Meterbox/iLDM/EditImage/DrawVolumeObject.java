/*
 * Draws a box-shaped volume measurement from four stored points that share corner B. The edges
 * B→A, B→C and B→D span a parallelepiped whose other four corners are derived by vector addition.
 * Each of those three edges gets an arrowhead and an optional label, and a fourth label runs
 * across the top face. Each draw scales the points by zoombei, strokes three faces solid and two
 * hidden edges dashed, and stores a wider path as the hit region. ClickJudge records selectdowm
 * and returns 1–4 for the A–D handles, 0 for the body or -1 for a miss; MoveObj then moves one
 * corner or, in mode 0, all four.
 */
package com.norribex.client.Meterbox.iLDM.EditImage;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.List;

public class DrawVolumeObject extends DrawObject {
	private Point PointA;
	private String VolumeWidth;
	private String VolumeLength;
	private String VolumeHight;

	public String getVolumeWidth() {
		return VolumeWidth;
	}

	public void setVolumeWidth(String volumeWidth) {
		VolumeWidth = volumeWidth;
	}

	public String getVolumeLength() {
		return VolumeLength;
	}

	public void setVolumeLength(String volumeLength) {
		VolumeLength = volumeLength;
	}

	public String getVolumeHight() {
		return VolumeHight;
	}

	public void setVolumeHight(String volumeHight) {
		VolumeHight = volumeHight;
	}

	private String MarklableVolume;

	public String getMarklableVolume() {
		return MarklableVolume;
	}

	public void setMarklableVolume(String marklableVolume) {
		MarklableVolume = marklableVolume;
	}

	public Point getPointA() {
		return PointA;
	}

	public void setPointA(Point pointA) {
		PointA = pointA;
	}

	public Point getPointB() {
		return PointB;
	}

	public void setPointB(Point pointB) {
		PointB = pointB;
	}

	public Point getPointC() {
		return PointC;
	}

	public void setPointC(Point pointC) {
		PointC = pointC;
	}

	public Point getPointD() {
		return PointD;
	}

	public void setPointD(Point pointD) {
		PointD = pointD;
	}

	private Point PointB;
	private Point PointC;
	private Point PointD;

	/**
	 * These are handle squares that the getters rewrite on each call, extending recsize on every
	 * side of their point: A at (40,60) with recsize 10 gives (30,50)–(50,70).
	 */
	private Rect RectA = new Rect();
	private Rect RectB = new Rect();
	private Rect RectC = new Rect();
	private Rect RectD = new Rect();

	public Rect getRectA() {
		if (RectA != null) {
			 RectA.left = PointA.x -recsize;
			 RectA.top = PointA.y -recsize;
			 RectA.right = PointA.x +recsize;
			 RectA.bottom = PointA.y +recsize;
			return RectA;
		} else {
			return null;
		}
	}

	public Rect getRectB() {
		if (RectB != null) {
			RectB.left = PointB.x -recsize;
			RectB.top = PointB.y -recsize;
			RectB.right = PointB.x +recsize;
			RectB.bottom = PointB.y +recsize;
			return RectB;
		} else {
			return null;
		}
	}

	public Rect getRectC() {
		if (RectC != null) {
			 RectC.left = PointC.x -recsize;
			 RectC.top = PointC.y -recsize;
			 RectC.right = PointC.x +recsize;
			 RectC.bottom = PointC.y +recsize;
			return RectC;
		} else {
			return null;
		}
	}

	public Rect getRectD() {
		if (RectD != null) {
			RectD.left = PointD.x -recsize;
			RectD.top = PointD.y -recsize;
			RectD.right = PointD.x +recsize;
			RectD.bottom = PointD.y +recsize;
			return RectD;
		} else {
			return null;
		}
	}

	@Override
	public void DrawObj(Canvas canvas, Paint paint, int lineSize, int textSize,
			double zoombei) {
		if (this == null) {
			return;
		}
		DrawVolume(canvas, paint, lineSize, textSize, zoombei);
	}

	private void DrawVolume(Canvas canvas, Paint paint, int lineSize,
			int textSize, double zoombei) {
		// These scaled locals shadow the fields, so the stored points stay unscaled.
		Point PointA = new Point((int) (this.PointA.x * zoombei),
				(int) (this.PointA.y * zoombei));

		Point PointB = new Point((int) (this.PointB.x * zoombei),
				(int) (this.PointB.y * zoombei));

		Point PointC = new Point((int) (this.PointC.x * zoombei),
				(int) (this.PointC.y * zoombei));

		Point PointD = new Point((int) (this.PointD.x * zoombei),
				(int) (this.PointD.y * zoombei));

		double arrow_height = 20 * zoombei * lineSize;// 箭头长度
		double arrow_btomline = 6 * zoombei * lineSize;// 三角箭头底线长度

		paint.setColor(lineColor);

		paint.setStyle(Paint.Style.STROKE);
		PathEffect defaulteffects = paint.getPathEffect();
		// The dash pattern is 5 px on and 5 px off, started 1 px in. The previous effect is kept
		// so that the arrows and text after the dashed edges are drawn solid again.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);

		Path mainpath = new Path();
		mainpath.moveTo(PointA.x, PointA.y);
		mainpath.lineTo(PointB.x, PointB.y);
		mainpath.lineTo(PointC.x, PointC.y);
		// This corner is A + (C − B). For example, with A (0,100), B (100,100), C (100,0) and D
		// (150,70), it is (0,0). C + (D − B) is (150,−30), A + (D − B) is (50,70), and the corner
		// opposite B, A + (C − B) + (D − B), is (50,−30).
		mainpath.lineTo(PointC.x - (PointB.x - PointA.x), PointA.y
				- (PointB.y - PointC.y));
		mainpath.close();
		
		mainpath.moveTo(PointB.x, PointB.y);
		mainpath.lineTo(PointD.x, PointD.y);
		mainpath.lineTo(PointC.x + (PointD.x - PointB.x), PointD.y
				- (PointB.y - PointC.y));
		mainpath.lineTo(PointC.x, PointC.y);
		mainpath.close();
		
		// The top face joins A + (C − B), C, C + (D − B) and the corner opposite B.
		mainpath.moveTo(PointC.x - (PointB.x - PointA.x), PointA.y
				- (PointB.y - PointC.y));
		mainpath.lineTo(PointC.x, PointC.y);
		mainpath.lineTo(PointC.x + (PointD.x - PointB.x), PointD.y
				- (PointB.y - PointC.y));
		mainpath.lineTo(PointC.x + (PointD.x - PointB.x) - (PointB.x - PointA.x), PointA.y
				- (PointB.y - PointD.y)- (PointB.y - PointC.y));
		mainpath.close();
		canvas.drawPath(mainpath, paint);
		
		// These two faces are added after drawPath, so they are never stroked. They still join the
		// hit path, so touches on the back faces count as the body.
		mainpath.moveTo(PointA.x, PointA.y);
		mainpath.lineTo(PointB.x, PointB.y);
		mainpath.lineTo(PointD.x, PointD.y);
		mainpath.lineTo(PointD.x - (PointB.x - PointA.x), PointA.y
				- (PointB.y - PointD.y));
		mainpath.close();

		mainpath.moveTo(PointC.x + (PointD.x - PointB.x), PointD.y
				- (PointB.y - PointC.y));
		mainpath.lineTo(PointC.x + (PointD.x - PointB.x) - (PointB.x - PointA.x), PointA.y
				- (PointB.y - PointD.y)- (PointB.y - PointC.y));
		mainpath.lineTo(PointD.x - (PointB.x - PointA.x), PointA.y
				- (PointB.y - PointD.y));
		mainpath.lineTo(PointD.x, PointD.y);
		
		
		mainpath.close();
		setObjPath(mainpath);
		

		
		// Draw Line
		paint.setPathEffect(effects);
		// The hidden edges run from the corner opposite B to A + (D − B), and from there one goes
		// to A and the other to D.
		Path drawDashed1 = new Path();
		drawDashed1.moveTo(PointC.x + (PointD.x - PointB.x) - (PointB.x - PointA.x), PointA.y
				- (PointB.y - PointD.y)- (PointB.y - PointC.y));
		drawDashed1.lineTo(PointD.x - (PointB.x - PointA.x), PointA.y
				- (PointB.y - PointD.y));
		drawDashed1.lineTo(PointA.x, PointA.y);
		canvas.drawPath(drawDashed1,paint);
		
		Path drawDashed2 = new Path();
		drawDashed2.moveTo(PointC.x + (PointD.x - PointB.x) - (PointB.x - PointA.x), PointA.y
				- (PointB.y - PointD.y)- (PointB.y - PointC.y));
		drawDashed2.lineTo(PointD.x - (PointB.x - PointA.x), PointA.y
				- (PointB.y - PointD.y));
		drawDashed2.lineTo(PointD.x,PointD.y);
		canvas.drawPath(drawDashed2,paint);
		
		paint.setPathEffect(defaulteffects);
		
		// Draw Triagle
		Point[] arpoint1 = StaticClass.arrowPoint(PointA, PointB, arrow_height,
				arrow_btomline);
		Point arrow1Start1 = arpoint1[0];
		Point arrow1Start2 = arpoint1[1];

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(triangleColor);
		Path path1 = new Path();
		path1.moveTo(arrow1Start1.x, arrow1Start1.y);
		path1.lineTo(PointA.x, PointA.y);
		path1.lineTo(arrow1Start2.x, arrow1Start2.y);
		path1.close();
		canvas.drawPath(path1, paint);

		Point[] arpoint2 = StaticClass.arrowPoint(PointB, PointC, arrow_height,
				arrow_btomline);
		Point arrow2Start1 = arpoint2[2];
		Point arrow2Start2 = arpoint2[3];

		Path path2 = new Path();
		path2.moveTo(arrow2Start1.x, arrow2Start1.y);
		path2.lineTo(PointC.x, PointC.y);
		path2.lineTo(arrow2Start2.x, arrow2Start2.y);
		path2.close();
		canvas.drawPath(path2, paint);
		
		
		Point[] arpoint3 = StaticClass.arrowPoint(PointB, PointD, arrow_height,
				arrow_btomline);
		Point arrow3Start1 = arpoint3[2];
		Point arrow3Start2 = arpoint3[3];

		Path path3 = new Path();
		path3.moveTo(arrow3Start1.x, arrow3Start1.y);
		path3.lineTo(PointD.x, PointD.y);
		path3.lineTo(arrow3Start2.x, arrow3Start2.y);
		path3.close();
		canvas.drawPath(path3, paint);
		
		

		if (showLable) { // 画图形注释
			String str;
			// Width is labelled along A–B, length along B–D and height along B–C. The volume label
			// lies on the top face's diagonal from A + (C − B) to C + (D − B). drawText draws
			// nothing for a null or empty string.
			str = VolumeWidth;
			drawText(canvas,paint,PointA, PointB, str,textSize, zoombei, arrow_height,
					arrow_btomline);

			str = VolumeLength;
			drawText(canvas,paint,PointB, PointD, str,textSize, zoombei, arrow_height,
					arrow_btomline);

			str = VolumeHight;
			drawText(canvas,paint,PointB, PointC, str,textSize, zoombei, arrow_height,
					arrow_btomline);

			str = getMarklableVolume();
			drawText(canvas,paint,new Point(PointC.x - (PointB.x - PointA.x), PointA.y
					- (PointB.y - PointC.y)),new Point(PointC.x + (PointD.x - PointB.x), PointD.y
							- (PointB.y - PointC.y)), str,textSize, zoombei, arrow_height,
							arrow_btomline);

		}

	}


	private void drawText(Canvas canvas, Paint paint, Point star, Point end,
			String str,int textSize,
			double zoombei, double arrow_height, double arrow_btomline) {
		if (str == null || str.equals("")) {
			return;
		}

		

		paint.setFakeBoldText(true);
		paint.setTextSize((int) (textSize * zoombei));
		// star and end come already zoomed from DrawVolume.
		int x1 = star.x;
		int y1 = star.y;
		int x2 = end.x;
		int y2 = end.y;

		// Half the edge length minus half the text width centres the text: a 200 px edge with 60
		// px text starts it at 100 − 30 = 70.
		double lineD = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) / 2;
		double testW = paint.measureText(str) / 2;
		

		// StaticClass.getLineTextBack builds the band from the same geometry and the caller's
		// arrow sizes. It is drawn with the paint's current style, which is FILL after the
		// arrowheads.
		Path textBackPath = StaticClass.getLineTextBack(x1, y1, x2, y2, zoombei,
				str, lineD, testW,
				arrow_height,arrow_btomline,textSize);
		
		paint.setColor(textblackColor);
		canvas.drawPath(textBackPath, paint);

		Path path3 = new Path();
		// This test reduces to x1 <= x2, so the text always runs from the point with the smaller
		// x.
		if ((y1 <= y2 && x1 <= x2) || (x1 <= x2 && y1 > y2)) {
			path3.moveTo(x1, y1);
			path3.lineTo(x2, y2);
		} else {
			path3.moveTo(x2, y2);
			path3.lineTo(x1, y1);
		}
		
		
		paint.setColor(textColor);
		canvas.drawTextOnPath(str, path3,
				(int) (lineD - testW + 0.5), (int) (-10 * zoombei),
				paint);

	}

	@Override
	public void MoveObj(MotionEvent event, int pressmode,List<Point> ObjallPoint,int viewWidth,int viewHeight) {
		if (this == null) {
			return;
		}
		 // The touch position is clamped to the view bounds (y 900 in an 800 px high view becomes
		 // 800).
		 int tempx=(int)event.getX();
		 if(tempx>viewWidth)
		 {
			 tempx=viewWidth;
		 }
		 else if(tempx<0)
		 {
			 tempx=0;
		 }
		 int tempY=(int)event.getY();
		 if(tempY>viewHeight)
		 {
			 tempY=viewHeight;
		 }
		 else if(tempY<0)
		 {
			 tempY=0;
		 }
		
		 // Nothing moves while the object is locked. Mode 0 offsets all four points from their
		 // press-time copies in ObjallPoint by the finger's travel, skipping the move while A
		 // would shift by 5 px or less on both axes. Modes 1–4 place A, B, C or D at the clamped
		 // touch position.
		 if(!getLock()){
		if (pressmode == 0) {
			if(Math.abs(  PointA.x - ObjallPoint.get(0).x-(int) (event.getX() - selectdowm.x) )>5
			|| Math.abs(   PointA.y - ObjallPoint.get(0).y-(int) (event.getY() - selectdowm.y) )>5)
			{
				PointA.x=ObjallPoint.get(0).x+(int) (event.getX() - selectdowm.x);
				PointA.y=ObjallPoint.get(0).y+(int) (event.getY() - selectdowm.y);
				PointB.x=ObjallPoint.get(1).x+(int) (event.getX() - selectdowm.x);
				PointB.y=ObjallPoint.get(1).y+(int) (event.getY() - selectdowm.y);
				PointC.x=ObjallPoint.get(2).x+(int) (event.getX() - selectdowm.x);
				PointC.y=ObjallPoint.get(2).y+(int) (event.getY() - selectdowm.y);
				PointD.x=ObjallPoint.get(3).x+(int) (event.getX() - selectdowm.x);
				PointD.y=ObjallPoint.get(3).y+(int) (event.getY() - selectdowm.y);
			}
		} else if (pressmode == 2) {
		
			PointB.x= tempx;
			PointB.y= tempY;
		} else if (pressmode == 1) {
			
			PointA.x= tempx;
			PointA.y= tempY;
		} else if(pressmode == 3) {
			
			PointC.x= tempx;
			PointC.y=tempY;
		} else if(pressmode == 4) {
			
			PointD.x= tempx;
			PointD.y= tempY;
		}
		 }
	}
	


	/**
	 * Handles are tested in the order A, B, C, D before the body, so where squares overlap, the
	 * earlier point wins.
	 */
	public int ClickJudge(MotionEvent event) {
		selectdowm = new Point((int)event.getX() , (int)event.getY() );
		int pressmode = -1;

		
		if (getRectA().contains((int) event.getX(), (int) event.getY())) {
			pressmode = 1;
		} else if (getRectB().contains((int) event.getX(), (int) event.getY())) {
			pressmode = 2;
		} else if (getRectC().contains((int) event.getX(), (int) event.getY())) {
			pressmode = 3;
		} else if (getRectD().contains((int) event.getX(), (int) event.getY())) {
			pressmode = 4;
		} else if (StaticClass.isContainsPoint(this.getObjPath(), (int)event.getX(), (int)event.getY())) {// 碰撞检测集合，多边形、区域、路径
			pressmode = 0;
		}

		return pressmode;
	}

}
