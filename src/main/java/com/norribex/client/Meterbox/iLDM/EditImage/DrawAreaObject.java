/*
 * Draws an area measurement and lets the user hit-test and drag it. The drawing has a four-point
 * outline with dashed sides A-B and D-A, solid sides B-C and C-D with filled arrowheads, a grid
 * across the inside, and optional width, height and area labels. DrawObj works on zoom-scaled
 * copies of the points and stores the closed outline through setObjPath for ClickJudge. ClickJudge
 * records the press in selectdowm and returns a mode. MoveObj applies the drag offset to the
 * press-time positions passed in ObjallPoint.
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

public class DrawAreaObject extends DrawObject{

	private Point PointA;
	private Point PointB;
	private Point PointC;
	private Point PointD;
	private Rect RectA = new Rect();
	private Rect RectB = new Rect();
	private Rect RectC = new Rect();
	private Rect RectD = new Rect();
	
	private String AreaWidth;
	private String AreaHight;
	private String MarklableArea;
	
	public String getAreaWidth() {
		return AreaWidth;
	}
	public void setAreaWidth(String areaWidth) {
		AreaWidth = areaWidth;
	}
	public String getAreaHight() {
		return AreaHight;
	}
	public void setAreaHight(String areaHight) {
		AreaHight = areaHight;
	}
	public String getMarklableArea() {
		return MarklableArea;
	}
	public void setMarklableArea(String marklableArea) {
		MarklableArea = marklableArea;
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
	/**
	 * Rebuilds and returns the same Rect on every call: a square that reaches recsize on each side
	 * of A. The null check is on the Rect, so PointA itself must already be set. B, C and D work
	 * the same way.
	 */
	public Rect getRectA() {
		if (RectA == null) {
			return null;
		}
		RectA.left = PointA.x - recsize;
		RectA.top = 		PointA.y - recsize;
		RectA.right = 	PointA.x + recsize;
		RectA.bottom = 	PointA.y + recsize;
		return RectA;
	}
	public Rect getRectB() {
		if (RectB == null) {
			return null;
		}
		RectB.left = PointB.x - recsize;
		RectB.top = 		PointB.y - recsize;
		RectB.right = 	PointB.x + recsize;
		RectB.bottom = 	PointB.y + recsize;
		return RectB;
	}
	public Rect getRectC() {
		if (RectC == null) {
			return null;
		}
		RectC.left = PointC.x - recsize;
		RectC.top = 		PointC.y - recsize;
		RectC.right = 	PointC.x + recsize;
		RectC.bottom = 	PointC.y + recsize;
		return RectC;
	}
	public Rect getRectD() {
		if (RectD == null) {
			return null;
		}
		RectD.left = PointD.x - recsize;
		RectD.top = 		PointD.y - recsize;
		RectD.right = 	PointD.x + recsize;
		RectD.bottom = 	PointD.y + recsize;
		return RectD;
	}
	//---------------------------------------------------------------------------
	//
	// 函数 ：  DrawObj()
	//  绘图函数
	// 返回 ： void 
	//
	//---------------------------------------------------------------------------
	public void DrawObj(Canvas canvas,Paint paint,int lineSize,int textSize,double zoombei){
		if (this == null) {
			return;
		}
		
		DrawArea(canvas, paint,lineSize,textSize,zoombei);
	}
	
	//任意四边形，矩形，边长的箭头，中心交叉的线
	private void DrawArea(Canvas canvas, Paint paint,int lineSize,int textSize,double zoombei){
		//按显示图片的比例放大
		Point PointA = new Point(	(int)(this.PointA.x*zoombei),	(int)(this.PointA.y*zoombei)	);
		Point PointB = new Point(	(int)(this.PointB.x*zoombei),	(int)(this.PointB.y*zoombei)	);
		Point PointC = new Point(	(int)(this.PointC.x*zoombei),	(int)(this.PointC.y*zoombei)	);
		Point PointD = new Point(	(int)(this.PointD.x*zoombei),	(int)(this.PointD.y*zoombei)	);
		//箭头长度
		double    arrow_height = 20	*zoombei*lineSize;
		double    arrow_btomline = 6	*zoombei*lineSize;
		paint.setColor(this.lineColor);
		PathEffect defaulteffects   =   paint.getPathEffect();    
		// A dash pattern of 5 on and 5 off with phase 1. It is switched on only for sides A-B and
		// D-A, and the previous effect is restored after each of them.
		PathEffect   effects   =   new   DashPathEffect(new   float[]{5,5,5,5},1);    
		Path mainpath = new Path();
		mainpath.moveTo(PointA.x, PointA.y);
		mainpath.lineTo(PointB.x, PointB.y);
		mainpath.lineTo(PointC.x, PointC.y);
		mainpath.lineTo(PointD.x, PointD.y);
		mainpath.close();
		// This closed outline is in scaled coordinates and is what ClickJudge tests for a body
		// hit.
		this.setObjPath(mainpath);
		//画四边形的边
//画A到B
		paint.setPathEffect(effects);
		canvas.drawLine(PointA.x, PointA.y,PointB.x, PointB.y, paint);
		paint.setPathEffect(defaulteffects);
//画B到C
		canvas.drawLine(PointB.x, PointB.y,PointC.x, PointC.y, paint);
		//算出B到C的箭头点
		Point[] arpoint1 = StaticClass.arrowPoint(PointB, PointC, arrow_height, arrow_btomline );
		//填充第一个箭头图形
		Point arrow1Start1 = arpoint1[0];
		Point arrow1Start2 = arpoint1[1];
		paint.setStyle(Paint.Style.FILL);   
		// The paint keeps triangleColor from here on, so side C-D, side D-A and the grid are also
		// drawn in triangleColor.
		paint.setColor(triangleColor);
		Path path1 = new Path();
		path1.moveTo(arrow1Start1.x, arrow1Start1.y);
		path1.lineTo(PointB.x, PointB.y);
		path1.lineTo(arrow1Start2.x, arrow1Start2.y);
		path1.close();   
		canvas.drawPath(path1, paint);    
//画C到D
		canvas.drawLine(PointC.x, PointC.y,PointD.x, PointD.y, paint);
		//算出C到D的箭头点
		Point[] arpoint2 = StaticClass.arrowPoint(PointC, PointD, arrow_height, arrow_btomline );
		//填充第二个箭头图形
		Point arrow2Start1 = arpoint2[2];
		Point arrow2Start2 = arpoint2[3];
		Path path2 = new Path();
		path2.moveTo(arrow2Start1.x, arrow2Start1.y);  
		path2.lineTo(PointD.x, PointD.y);
		path2.lineTo(arrow2Start2.x, arrow2Start2.y);
		path2.close(); 
		canvas.drawPath(path2, paint);
		
//画D到A
		paint.setPathEffect(effects);
		canvas.drawLine(PointD.x, PointD.y,PointA.x, PointA.y, paint);
		paint.setPathEffect(defaulteffects);
//画四边形的十字光标线		
		DrawGrid(canvas, paint, PointA, PointB, PointC, PointD);
	
		// The width label follows side B-C, the height label follows C-D, and the area label
		// follows diagonal A-C.
		if (this.showLable) {
			String str = getAreaWidth();
			//画任意长度的标签
			drawText(canvas, paint, PointB, PointC, str,textSize,zoombei, arrow_height, arrow_btomline);
			str = getAreaHight();
			drawText(canvas, paint, PointC, PointD, str,textSize,zoombei, arrow_height, arrow_btomline);
			str = getMarklableArea();
			drawText(canvas, paint, PointA, PointC, str,textSize,zoombei, arrow_height, arrow_btomline);
			
		}
	}
	
	/**沿着 star 到 end 的线画出文字及其背景
	 * @param canvas
	 * @param paint
	 * @param star
	 * @param end
	 * @param str
	 * @param zoombei 
	 * @param arrow_btomline 
	 * @param arrow_height 
	 */
	private void drawText(Canvas canvas, Paint paint, 
			Point star, 			Point end	, String str,int textSize, double zoombei, double arrow_height, double arrow_btomline) {
		// A null or empty label draws nothing, not even its background.
		if (str == null || str.equals("")) {
			return ;
	}
		// Bold and the scaled text size stay set on the caller's paint after this method returns.
		paint.setFakeBoldText(true);
		paint.setTextSize((int) (textSize*zoombei));
		// star and end come already zoomed from DrawArea.
		int x1	=star.x;
		int y1	=star.y;
		int x2  = end.x;
		int y2  = end.y;
		// lineD is half the segment length and testW is half the text width, so an offset of
		// lineD-testW centres the text. For example, a 200 px segment and 60 px of text give an
		// offset of 70.
		double lineD = Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1))/2;
		//文字的宽度
		double testW =paint.measureText(str)/2;
		//文字的背景层
		Path textBackPath = StaticClass.getLineTextBack(x1, y1, x2, y2,zoombei, str,
				lineD, testW, arrow_height, arrow_btomline,textSize);
		paint.setColor(textblackColor);
		canvas.drawPath(textBackPath, paint);
		//将文字沿着线
		Path path3 = new Path();
		// Both tests reduce to x1 <= x2, so the text path always runs left to right. For example,
		// star (200,50) and end (100,50) give a path from (100,50) to (200,50).
		if ((y1 <= y2 && x1 <= x2) || (x1 <= x2 && y1 > y2)) {
			path3.moveTo(x1, y1);
			path3.lineTo(x2, y2);
		} else {
			path3.moveTo(x2, y2);
			path3.lineTo(x1, y1);
		}
		paint.setColor(textColor);
		// Adding 0.5 rounds the horizontal offset, and the vertical offset of -10*zoom places the
		// text above the line.
		canvas.drawTextOnPath(str, path3,	(int)( lineD - testW + 0.5),(int) (-10*zoombei) , paint);
	}
	
	//文字(直线标尺1)沿线的角度（弧度）
	private double getText01Angle(){
		double kk = (PointA.y - PointB.y)
				/(PointA.x - PointB.x);
		return Math.atan(kk);
	}
	
	//交叉表格线
	private void DrawGrid(Canvas canvas, Paint paint, 
			Point point1,	Point point2,Point point3, Point point4){
		//point1	到	point2	之间的表格线，均匀分割
		//point2	到	point3	之间的表格线，均匀分割。。。。。。
		double ac = 10;
		double d1 = DoublePointCount(point1, point2);
		if (d1 < 10) {
			ac = 2;
		} else if (d1 < 100) {
			ac = 10;
		} else if (d1 < 1000) {
			ac = 30;
		}
		int i = 1;
		while (i < d1 / ac) {
			// Each line joins the point at fraction ad/d1 along point1→point2 with the point at
			// the same fraction along point4→point3. Since the fraction is shared, the lines cross
			// the shape even when the two sides differ in length.
			double ad = ac * i;
			Point p1 = new Point(
					(int) (point2.x * ad / d1 - point1.x * ad / d1 + point1.x),
					(int) (point2.y * ad / d1 - point1.y * ad / d1 + point1.y));
			Point p2 = new Point(
					(int) (point3.x * ad / d1 - point4.x * ad / d1 + point4.x),
					(int) (point3.y * ad / d1 - point4.y * ad / d1 + point4.y));
			canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
			i++;
		}
		ac = 10;
		// The second pass repeats the scheme for side 2-3, joining points at fraction ad/d2 along
		// point2→point3 and point1→point4.
		double d2 = DoublePointCount(point2, point3);
		if (d2 < 10) {
			ac = 2;
		} else if (d2 < 100) {
			ac = 10;
		} else if (d2 < 1000) {
			ac = 30;
		}
		i = 1;
		while (i < d2 / ac) {
			double ad = ac * i;
			Point p1 = new Point(
					(int) (point3.x * ad / d2 - point2.x * ad / d2 + point2.x),
					(int) (point3.y * ad / d2 - point2.y * ad / d2 + point2.y));
			Point p2 = new Point(
					(int) (point4.x * ad / d2 - point1.x * ad / d2 + point1.x),
					(int) (point4.y * ad / d2 - point1.y * ad / d2 + point1.y));
			canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
			i++;
		}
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
	// 返回 ： int点击型号：0：移动；1：第一个点；2：第二个点；3：第三个点；4：第四个点。
	//
		//---------------------------------------------------------------------------
	public int ClickJudge(MotionEvent event) {
			// The boxes are tested in the order A, B, C, D, so where they overlap the earlier
			// point wins; -1 means nothing was hit. The press point is stored in selectdowm as the
			// drag origin.
			int pressmode = -1;
			selectdowm = new Point((int) event.getX(), (int) event.getY());
			if (getRectA().contains((int) event.getX(), (int) event.getY())) {
				pressmode = 1;
			} else if (getRectB().contains((int) event.getX(),(int) event.getY())) {
				pressmode = 2;
			} else if (getRectC().contains((int) event.getX(), (int) event.getY())) {
				pressmode = 3;
			}else if (getRectD().contains((int) event.getX(), (int) event.getY())) {
				pressmode = 4;
			}else if (StaticClass.isContainsPoint(getObjPath(),(int) event.getX(), (int) event.getY())) {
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
		// The lock is checked once before any mode, so a locked area ignores every drag.
		if (getLock()) {
			return;
		}
		// 移动整个对象
		if (pressmode == 0) {
			// Mode 0 shifts all four points by the offset from selectdowm, added to ObjallPoint
			// entries 0-3 (A-D). It moves them only when A would change by more than 5 px on
			// either axis, and this branch does not clamp to the view.
			if (Math.abs(  PointA.x - ObjallPoint.get(0).x -   (int) (event.getX() - selectdowm.x)	)>5
					||Math.abs(  PointA.y - ObjallPoint.get(0).y -   (int) (event.getY() - selectdowm.y)	)>5) {
				PointA.x =ObjallPoint.get(0).x +	(int) (event.getX() - selectdowm.x);
				PointA.y =ObjallPoint.get(0).y +	(int) (event.getY() - selectdowm.y);
				
				PointB.x = ObjallPoint.get(1).x + (int) (event.getX() - selectdowm.x);
				PointB.y = ObjallPoint.get(1).y + (int) (event.getY() - selectdowm.y);

				PointC.x = ObjallPoint.get(2).x + (int) (event.getX() - selectdowm.x);
				PointC.y = ObjallPoint.get(2).y + (int) (event.getY() - selectdowm.y);
				
				PointD.x = ObjallPoint.get(3).x + (int) (event.getX() - selectdowm.x);
				PointD.y = ObjallPoint.get(3).y + (int) (event.getY() - selectdowm.y);
				}
			
		}
		else if (pressmode == 2) {
			// Modes 1-4 set A-D to the clamped touch position.
			PointB.x = tempx;
			PointB.y = tempY;
		}
		// 移动第一个点
		else if (pressmode == 1) {
			PointA.x = tempx;
			PointA.y = tempY;
		} else if (pressmode == 3) {
			PointC.x = tempx;
			PointC.y = tempY;
		}else if (pressmode == 4) {
			PointD.x = tempx;
			PointD.y = tempY;
		}
	}

}
