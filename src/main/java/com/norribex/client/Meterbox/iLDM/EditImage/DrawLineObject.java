/*
 * Draws a straight measurement line between two stored points, with filled arrowheads at both ends
 * and an optional label on a dark band, and lets touches select and move it. Stored points are
 * unscaled; each draw multiplies them by zoombei and also stores a thin quadrilateral around the
 * line as the object's hit path. ClickJudge must run on touch-down before MoveObj, because it
 * records selectdowm, the press position that body drags are measured from. It also returns the
 * pressmode that MoveObj expects: 1 for the start handle, 2 for the end handle, 0 for the body and
 * -1 for a miss.
 */
package com.norribex.client.Meterbox.iLDM.EditImage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.List;

public class DrawLineObject extends DrawObject {

	private Point startPoint;
	private Point endPoint;

	private String marklable;

	public String getMarklable() {
		return marklable;
	}

	public void setMarklable(String marklable) {
		this.marklable = marklable;
	}

	private Rect EndPointRect = new Rect();
	private Rect startPointRect = new Rect();

	/**
	 * Returns a square of half-width recsize centred on endPoint, or null while no end point is
	 * set. For example, (100,50) with recsize 10 gives left 90, top 40, right 110 and bottom 60.
	 * The same Rect is rewritten on every call.
	 */
	public Rect getEndPointRect() {
		if (endPoint != null) {
			 EndPointRect.left = endPoint.x -recsize;
			 EndPointRect.top = endPoint.y -recsize;
			 EndPointRect.right = endPoint.x +recsize;
			 EndPointRect.bottom = endPoint.y +recsize;
			return EndPointRect;
		} else {
			return null;
		}

	}

	public Rect getStartPointRect() {
		if (startPoint != null) {
			
			 startPointRect.left = startPoint.x -recsize;
			 startPointRect.top = startPoint.y -recsize;
			 startPointRect.right = startPoint.x +recsize;
			 startPointRect.bottom = startPoint.y +recsize;
			return startPointRect;
		} else {
			return null;
		}
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
	}

	public Point getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}

	@Override
	public void DrawObj(Canvas canvas, Paint paint, int lineSize,
			int textSize, double zoombei) {
		drawLine(canvas, paint, lineSize,textSize, zoombei);

	}

	private void drawLine(Canvas canvas, Paint paint, int lineSize,
			int textSize, double zoombei) {
		// Arrow size grows with both zoom and stroke width: lineSize 2 at zoombei 1.5 gives a head
		// 60 long with an 18 wide base.
		double arrow_height = 20 * zoombei * lineSize;// 箭头长度
		double arrow_btomline = 6 * zoombei * lineSize;// 三角箭头底线长度
		int x1 = (int) (getStartPoint().x * zoombei);
		int y1 = (int) (getStartPoint().y * zoombei);
		int x2 = (int) (getEndPoint().x * zoombei);
		int y2 = (int) (getEndPoint().y * zoombei);
		
		// Entries 0 and 1 are the base corners of the head at (x1,y1), and entries 2 and 3 are
		// those at (x2,y2), as the triangles below use them.
		Point[] arpoint=StaticClass.arrowPoint(x1, y1, x2, y2, arrow_height,
				arrow_btomline);
		Point arrowStart1=arpoint[0];
		Point arrowStart2 = arpoint[1];
		Point arrowEnd1 = arpoint[2];
		Point arrowEnd2 = arpoint[3];
		
		 // With recsize for both sizes, the same call gives a thin quadrilateral hugging the line,
		 // which becomes the hit path that ClickJudge tests for mode 0.
		 arpoint=StaticClass.arrowPoint(x1, y1, x2, y2, recsize,
				recsize);
		Point Recpoint1=arpoint[0];
		Point Recpoint2 = arpoint[1];
		Point Recpoint3 = arpoint[2];
		Point Recpoint4 = arpoint[3];
		
		Path path4 = new Path();
		path4.moveTo(Recpoint1.x, Recpoint1.y);
		path4.lineTo(Recpoint2.x, Recpoint2.y);
		path4.lineTo(Recpoint3.x, Recpoint3.y);
		path4.lineTo(Recpoint4.x, Recpoint4.y);
		path4.close();
		setObjPath(path4);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(triangleColor);
		Path path1 = new Path();
		path1.moveTo(arrowStart1.x, arrowStart1.y);
		path1.lineTo(x1, y1);
		path1.lineTo(arrowStart2.x, arrowStart2.y);
		path1.close();
		canvas.drawPath(path1, paint);

		Path path2 = new Path();
		path2.moveTo(arrowEnd1.x, arrowEnd1.y);
		path2.lineTo(x2, y2);
		path2.lineTo(arrowEnd2.x, arrowEnd2.y);
		path2.close();
		canvas.drawPath(path2, paint);

		
		paint.setColor(lineColor);
		canvas.drawLine(x1, y1, x2, y2, paint);

		if (showLable) { // 画线条的注释

			String str = getMarklable();
			if (str == null || str.equals("")) {
				return;
			}

			paint.setFakeBoldText(true);
			paint.setTextSize((int) (textSize * zoombei));
			// Half the line length minus half the text width is where centred text starts: a 500
			// px line with 100 px text starts it at 250 − 50 = 200.
			double lineD = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1)
					* (y2 - y1)) / 2;
			double testW = paint.measureText(str) / 2;
			paint.setColor(Color.WHITE);
			arrow_height = lineD - testW;
			// Two calls with the same offset but different widths give an outer and an inner pair
			// of corners, and the band between them is the label background.
			arrow_btomline = (textSize * zoombei + 8 * zoombei - 2);
			
			arpoint=StaticClass.arrowPoint(x1, y1, x2, y2, arrow_height,
					arrow_btomline);
			arrowStart1=arpoint[0];
			arrowStart2 = arpoint[1];
			 arrowEnd1 = arpoint[2];
			arrowEnd2 = arpoint[3];
			
			arrow_btomline = 8 * zoombei;
			 arpoint=StaticClass.arrowPoint(x1, y1, x2, y2, arrow_height,
					arrow_btomline);
			Point arrowStart1_1=arpoint[0];
			Point arrowStart2_1 = arpoint[1];
			Point arrowEnd1_1 = arpoint[2];
			Point arrowEnd2_1 = arpoint[3];
			
			Path path6 = new Path();

			// Both branches of this test reduce to x1 <= x2, so the text path always runs from the
			// point with the smaller x.
			if ((y1 <= y2 && x1 <= x2) || (x1 <= x2 && y1 > y2)) {
				path6.moveTo(arrowStart2_1.x, arrowStart2_1.y);
				path6.lineTo(arrowStart2.x, arrowStart2.y);
				path6.lineTo(arrowEnd1.x, arrowEnd1.y);
				path6.lineTo(arrowEnd1_1.x, arrowEnd1_1.y);
				path6.close();

			} else {
				path6.moveTo(arrowStart1_1.x, arrowStart1_1.y);
				path6.lineTo(arrowStart1.x, arrowStart1.y);
				path6.lineTo(arrowEnd2.x, arrowEnd2.y);
				path6.lineTo(arrowEnd2_1.x, arrowEnd2_1.y);
				path6.close();
			}
			
			paint.setColor(textblackColor);
			canvas.drawPath(path6, paint);
			
			
			
			Path path3 = new Path();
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

	}

	
	/**
	 * The start handle is tested first, so where the two squares overlap, a press selects the
	 * start point.
	 */
	public int ClickJudge(MotionEvent event) {
		selectdowm = new Point((int)event.getX() , (int)event.getY() );
		int pressmode = -1;
		
		if(getStartPointRect().contains((int)event.getX(), (int)event.getY()))
		{
			pressmode=1;
		}
		else if(getEndPointRect().contains((int)event.getX(), (int)event.getY()))
		{
			pressmode=2;
		}
		else if (StaticClass.isContainsPoint(this.getObjPath(), (int)event.getX(), (int)event.getY())) {// 碰撞检测集合，多边形、区域、路径
			pressmode=0;
		}
		return pressmode;
	}

	@Override
	public void MoveObj(MotionEvent event, int pressmode,List<Point> ObjallPoint,int viewWidth,int viewHeight) {
		if (this == null) {
			return;
		}
		 // The touch position is clamped to 0..viewWidth and 0..viewHeight (x −3 becomes 0), so a
		 // dragged handle stays inside the view.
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

			if(pressmode==1)
			{
				if(!getLock())
				{
					getStartPoint().x=  tempx ;
					getStartPoint().y=  tempY ;
				}
			}
			else if(pressmode==2)
			{
				if(!getLock())
				{
				getEndPoint().x=   tempx;
				getEndPoint().y=   tempY;
				}
			}
			else if(pressmode==0)
			{
				if(!getLock())
				{
					// ObjallPoint holds both points as they were at the press, and each is offset
					// by the finger's travel since selectdowm. The move is skipped unless the new
					// start differs from the current one by more than 5 px on an axis; for
					// example, travel (3,2) on a line that has not moved changes nothing.
					if(Math.abs(  getStartPoint().x - ObjallPoint.get(0).x-(int) (event.getX() - selectdowm.x) )>5||Math.abs( getStartPoint().y - ObjallPoint.get(0).y-(int) (event.getY() - selectdowm.y) )>5)
			    {
				getStartPoint().x=  ObjallPoint.get(0).x+(int) (event.getX() - selectdowm.x) ;
				getStartPoint().y=  ObjallPoint.get(0).y+(int) (event.getY() - selectdowm.y) ;
				
				getEndPoint().x=  ObjallPoint.get(1).x+(int) (event.getX() - selectdowm.x) ;
				getEndPoint().y=  ObjallPoint.get(1).y+(int) (event.getY() - selectdowm.y) ;
					}
				}
			}
			else if(pressmode==3)
			{
				if(!getLock())
				{
					// If pointer 1 lies in the start handle, it takes the start point and pointer
					// 0 takes the end point; otherwise the roles swap. These positions are not
					// clamped.
					if(event.getPointerCount()==2){
						if(getStartPointRect().contains((int)event.getX(1), (int)event.getY(1)))
						{
							getEndPoint().x=  (int)event.getX(0);
							getEndPoint().y=  (int)event.getY(0);
							
							getStartPoint().x=  (int)event.getX(1);
							getStartPoint().y=  (int)event.getY(1);
						}
						else{
							getEndPoint().x=  (int)event.getX(1);
							getEndPoint().y=  (int)event.getY(1);
							
							getStartPoint().x=  (int)event.getX(0);
							getStartPoint().y=  (int)event.getY(0);
						}
					}
				}
			}
		}

}
