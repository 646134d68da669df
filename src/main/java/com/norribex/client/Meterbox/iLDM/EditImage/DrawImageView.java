/*
 * Shows a background bitmap with editable measurement overlays (line, angle, area and volume
 * objects) drawn on top, and lets the user select, drag, lock and label them by touch, with undo
 * and redo. onTouchEvent hit-tests the objects held in PointList, sets lastObject and pressmode
 * through DrawPont1, pushes a position snapshot onto undoarray on the first move of a drag, and
 * then forwards each move to the object's MoveObj. onDraw paints every unselected object first,
 * then the selected one on top, and Drawcircular adds its vertex dots, a selection ring and a
 * magnifier. toBigBitmap runs the same onDraw on a copy of the source bitmap, using beix/beiy to
 * map view coordinates onto bitmap pixels.
 */
package com.norribex.client.Meterbox.iLDM.EditImage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Object points, touch coordinates and on-screen drawing all share view coordinates; beix and beiy
 * rescale them only while toBigBitmap is rendering.
 */
public class DrawImageView extends ImageView {

	/** 自定义控件回调口 */
	private OnGestureCallback Gesturelistener;
	/**
	 * Called from the delayed runnable when doubleLock is on, or directly on tap-up when it is
	 * off; in the direct path the argument can be null if nothing is selected.
	 */
	private OnClickOBJCallback ClickOBJlistener;
	/**
	 * Called from DrawPont1 right after a second tap on the same object within doubletime has
	 * toggled that object's lock.
	 */
	private OnDoubleClickOBJCallback DoubleClickOBJlistener;

	/**
	 * Every overlay object, keyed by the key AddDrawObj assigned to it. Drawing, hit tests and
	 * getAllData iterate its values in HashMap order, so that order decides which of several
	 * overlapping objects is found first.
	 */
	private HashMap<Integer, DrawObject> PointList;
	/**
	 * View snapshot taken by toBitmap at the start of a drag and drawn at FACTOR scale inside the
	 * magnifier; the previous snapshot is recycled before a new one is taken.
	 */
	private Bitmap zoomviewImage;
	/**
	 * Current selection: drawn last with handles, the target of moves, RemoveLastObj and the click
	 * callbacks; null means nothing is selected.
	 */
	private DrawObject lastObject;

	/** 缩放系数 */

	private static final int FACTOR = 2;

	/**
	 * The context is cast to Activity to read display metrics, so this view can only be inflated
	 * inside an Activity.
	 */
	public DrawImageView(Context context, AttributeSet attr) {

		super(context, attr);

		this.context = context;

		this.setFocusable(true);

		this.setFocusableInTouchMode(true);

		this.PointList = new HashMap<Integer, DrawObject>();
		ObjallPoint = new ArrayList<Point>();

		// -------------------关闭硬件加速--------------------------------
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			Log.e("===>", "禁用硬件加速");
		}
		// ------------------------------------------------------------

		// -------------------计算屏幕的宽高比例--------------------------------
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These locals shadow the beix/beiy fields, so the fields used for drawing stay at 1.
		// Example: a 1080x1920 screen gives 2.25 and 2.4.
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		double beix = screenWidth / (480 * 1.0);
		double beiy = screenHeight / (800 * 1.0);

		// Sizes are only enlarged. With the larger factor of 2.4, textSize becomes
		// (int)(18*2.4)=43 and lineSize becomes (int)(1*2.4+0.5)=2; screens at or below 480x800
		// keep the defaults.
		if (beix > 1 || beiy > 1) {
			if (beix > beiy) {
				this.textSize = (int) (textSize * beix);
				this.lineSize = (int) (lineSize * beix + 0.5);
			} else {
				this.textSize = (int) (textSize * beiy);
				this.lineSize = (int) (lineSize * beiy + 0.5);
			}
		}
		// ------------------------------------------------------------
		this.setScaleType(ScaleType.CENTER_INSIDE);
		undoarray = new ArrayList<UnRuObject>();
		redoarray = new ArrayList<UnRuObject>();

		// Runs after lineSize is scaled, so the magnifier side grows with it: lineSize 2 gives a
		// 200 px square for mPath.
		RADIUS = RADIUS * lineSize;
		// 初始化放大镜
		mPath.addRect(0, 0, RADIUS, RADIUS, Path.Direction.CW);
		// 设置图片放大大小
		matrix.setScale(FACTOR, FACTOR);

	}

	public void setOnOnGestureCallback(OnGestureCallback listener) {
		Gesturelistener = listener;
	}

	public void setOnChickOBJCallback(OnClickOBJCallback listener) {
		ClickOBJlistener = listener;
	}

	public void setOnDoubleChickOBJCallback(OnDoubleClickOBJCallback listener) {
		DoubleClickOBJlistener = listener;
	}

	/**
	 * point1dowm and point2dowm are the two finger positions when the second finger lands;
	 * selectdowm is where the first finger went down, and ACTION_UP compares against it to detect
	 * a tap.
	 */
	private Point point1dowm, point2dowm, selectdowm;
	String tag = "========>";

	/**
	 * beix and beiy map view coordinates onto the target canvas: they are 1 on screen and
	 * bitmap/view size during export. zoombei is the larger of the two and scales stroke widths,
	 * text and circle radii.
	 */
	double beix = 1, beiy = 1, zoombei = 1;// 原图和字体缩放比例

	private Bitmap bmp = null;
	/**
	 * Time of a first tap on an object that is waiting for a second one; -1 when no first tap is
	 * pending.
	 */
	private long doubleChickTime = -1;
	/**
	 * Drawcircular reads values above 0 as 1-based vertex indices into the selected object's point
	 * list.
	 */
	private int pressmode = -1; // -1 为未按下，其余为按下的顶点序号或移动方式
	/**
	 * Double-tap window in milliseconds; the delayed single-click runnable is posted 10 ms after
	 * it.
	 */
	int doubletime = 200;
	private int topColor = 0xFFFFFF00;
	private int lineColor = 0xFF086DD7;
	private int lineSize = 1;
	private int textSize = 18;
	private boolean circularShow = true;
	private int circularColor = 0xFFFF0000;
	/**
	 * 1 draws the selection ring dashed; any other value draws it solid.
	 */
	private int circularType = 0;
	/**
	 * When true, taps on objects go through double-tap detection, and single-click reports are
	 * deferred until the double-tap window has passed.
	 */
	private boolean doubleLock = true;
	/**
	 * Used for display metrics and for StaticClass.getBitpMap when an image is loaded from a path.
	 */
	Context context;
	/**
	 * Last key assigned; AddDrawObj increments it before use, so the first key is 1 and keys are
	 * not reused while the view lives.
	 */
	private int keyid = 0;;
	/**
	 * Cleared by adds, moves, removals and image replacement, and set by RemoveAllObj or when the
	 * first image arrives; IsSave reports it.
	 */
	private boolean issave = true;
	/**
	 * Set on ACTION_DOWN when a drag target exists and cleared by the first ACTION_MOVE, so each
	 * drag records exactly one undo snapshot.
	 */
	private boolean isaddDrawObjtolist;
	/**
	 * 0 lets a drag on empty space create a new line; setdrawlinemode forces any other value to 1.
	 */
	int drawlinemode = 1;

	/**
	 * True from the ACTION_DOWN that started a gesture line until its ACTION_UP.
	 */
	boolean isGestureAddobj = false;
	/**
	 * When true, setDrawObjectText uses the presence of "°" in a label to tell angle labels from
	 * line labels.
	 */
	private boolean IdentificationObject = true;

	/**
	 * mPath is the magnifier's square outline and clip; matrix enlarges the snapshot by FACTOR;
	 * RADIUS is the side length of that square.
	 */
	private Path mPath = new Path();
	private Matrix matrix = new Matrix();
	private int RADIUS = 100;

	/**
	 * Path effect of the first Paint used in onDraw; Drawcircular restores it so a dashed ring
	 * from an earlier pass does not leak into the vertex dots.
	 */
	PathEffect defeffects;
	int lastobjkey = 0;
	/**
	 * True only while toBitmap captures the snapshot, so onDraw leaves the selected object out
	 * entirely and the magnifier shows what lies beneath it.
	 */
	boolean noselectobj = false;
	/**
	 * Enables both taking the snapshot at drag start and drawing the magnifier.
	 */
	boolean magnifier = true;
	// 延时触发单击回调
	Handler handler = new Handler();
	/**
	 * Reports a single click only if a first tap is still pending and between doubletime and 500
	 * ms old. Example: a tap at t=0 is checked at t=210, and 210 > 200 passes; if a second tap
	 * came at t=150, DrawPont1 reset doubleChickTime to -1 and no click is reported.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			long temptime = System.currentTimeMillis() - doubleChickTime;
			if (temptime > doubletime && doubleChickTime != -1 && temptime < 500) {
				if (lastObject != null && ClickOBJlistener != null)
					ClickOBJlistener.ClickObj(lastObject);
			}
		}
	};

	// --------------------------------------
	// 触屏事件处理方法
	// --------------------------------------

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles one finger and a second finger. ACTION_DOWN selects the object under the finger,
		// or starts a gesture line in mode 0; ACTION_MOVE drags the selection; ACTION_UP ends a
		// gesture line or reports a tap. Returning true keeps the whole gesture with this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			performClick();
			pressmode = -1;
			selectdowm = new Point((int) event.getX(), (int) event.getY());
			Log.e(tag, "单点坐标：" + selectdowm);
			DrawObject chicktempobj = ContainsChickPoint(selectdowm);
			if (chicktempobj != null) {
				isaddDrawObjtolist = true;
				DrawPont1(chicktempobj, event);
			} else if (drawlinemode == 0 && !isGestureAddobj) {// 手势滑动添加线段
				isaddDrawObjtolist = true;
				Point DrawLineDown = new Point();
				DrawLineDown.x = (int) event.getX();
				DrawLineDown.y = (int) event.getY();
				DrawLineObject lineobj = new DrawLineObject();
				lineobj.setStartPoint(DrawLineDown);
				Point DrawendLineDown = new Point();
				DrawendLineDown.x = (int) event.getX();
				DrawendLineDown.y = (int) event.getY();
				lineobj.setEndPoint(DrawendLineDown);
				// 设定标识码
				pressmode = 2;// 终点认为是第二个点
				isGestureAddobj = true;
				// 添加
				lastObject = lineobj;
				this.AddDrawObj(lineobj);
			} else {
				// A tap on empty space clears the selection.
				lastObject = null;
				invalidate();
			}
		}

		// Compared unmasked, so this only matches a second finger that arrives with pointer index
		// 1.
		if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
			point1dowm = new Point((int) event.getX(0), (int) event.getY(0));
			point2dowm = new Point((int) event.getX(1), (int) event.getY(1));

			Log.e(tag, "多点坐标点2：" + point1dowm + ",,," + point2dowm);
			// Two fingers each inside a handle rect of the same line select it and hand pressmode
			// 3 to MoveObj.
			DrawObject chicktempobj = ContainsChickPoints(point1dowm, point2dowm);
			if (chicktempobj != null) {// 多点中间移动

				pressmode = 3;
				lastObject = chicktempobj;
				Log.e(tag, "多点坐标点===>：" + point1dowm + ",,," + point2dowm);
			} else if (isGestureAddobj && lastObject != null && lastObject instanceof DrawLineObject) {// 手势滑动添加线段

				DrawLineObject lineobj = (DrawLineObject) lastObject;
				Point DrawendLineDown = new Point();
				DrawendLineDown.x = (int) event.getX(1);
				DrawendLineDown.y = (int) event.getY(1);
				lineobj.setEndPoint(DrawendLineDown);
				pressmode = 0x03;
				isaddDrawObjtolist = true;
			}
		}
		// 滑动
		if (event.getAction() == MotionEvent.ACTION_MOVE) {// 如果是拖拽开始第一次移动添加线段到list里。
			if (lastObject != null) {
				// 第一次滑动
				if (isaddDrawObjtolist) {

					// 消除放大镜位图 内存优化
					if (zoomviewImage != null && !zoomviewImage.isRecycled()) {
						zoomviewImage.recycle();
					}

					if (lastobjkey != lastObject.getKey()) {
						noselectobj = true;

						// Captured with noselectobj set, so the snapshot shows the picture without
						// the object being dragged.
						if (magnifier)
							zoomviewImage = toBitmap();// 重画图片，作为缩放使用

						noselectobj = false;
					}

					isaddDrawObjtolist = false;
					Point[] arrpoint = getDrowObjectPoint(lastObject);
					if (arrpoint != null) {
						UnRuObject urobj = new UnRuObject(lastObject,
								arrpoint);
						undoarray.add(urobj);
						redoarray.clear();
					}
				}

				// 移动线段
				if (lastObject instanceof DrawLineObject) {
					DrawLineObject tempobj = (DrawLineObject) lastObject;
					tempobj.MoveObj(event, pressmode, ObjallPoint, this.getWidth(),
							this.getHeight());
				} else if (lastObject instanceof DrawAngleObject) {
					DrawAngleObject tempobj = (DrawAngleObject) lastObject;
					tempobj.MoveObj(event, pressmode, ObjallPoint, this.getWidth(),
							this.getHeight());
				} else if (lastObject instanceof DrawAreaObject) {
					DrawAreaObject tempobj = (DrawAreaObject) lastObject;
					tempobj.MoveObj(event, pressmode, ObjallPoint, this.getWidth(),
							this.getHeight());
				} else if (lastObject instanceof DrawVolumeObject) {
					DrawVolumeObject tempobj = (DrawVolumeObject) lastObject;
					tempobj.MoveObj(event, pressmode, ObjallPoint, this.getWidth(),
							this.getHeight());
				}

				postInvalidate();
				issave = false;
			}
		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
			lastObject = null;
			Log.e(tag, "弹起：");
			pressmode = -1;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			pressmode = -1;

			if (isGestureAddobj) {// 手势滑动添加线段
				isGestureAddobj = false;
				if (lastObject != null && lastObject instanceof DrawLineObject) {
					DrawLineObject lineobj = (DrawLineObject) lastObject;
					// Both offsets within 10 px counts as a tap: start (100,100) and end (105,108)
					// is removed. RemoveLastObj pushes a removal entry, and the loop below pops it
					// together with the gesture's add and move entries, stopping at the first
					// entry for another object.
					if (Math.abs(lineobj.getEndPoint().x - lineobj.getStartPoint().x) <= 10
							&& Math
									.abs(lineobj.getEndPoint().y - lineobj.getStartPoint().y) <= 10) {
						// 如果第一个点和最后一个点浮动的值相近就删除这个线段
						this.RemoveLastObj();
						// A tap leaves no history: the entries this gesture recorded for the
						// line go too.
						while (undoarray.size() > 0
								&& undoarray.get(undoarray.size() - 1).getDrawobj() == lineobj) {
							undoarray.remove(undoarray.size() - 1);
						}
					} else {
						// A line longer than 10 px in either direction is kept and reported.
						if (Gesturelistener != null)
							Gesturelistener.GestureADD(lastObject);
					}
				}
			} else {
				// A tap needs less than 10 px of travel on both axes. With doubleLock on, the
				// report is deferred to the runnable so a second tap can cancel it.
				if (Math.abs(event.getX() - selectdowm.x) < 10
						&& Math.abs(event.getY() - selectdowm.y) < 10) {// 单击
					if (doubleLock)
						handler.postDelayed(runnable, doubletime + 10);
					else if (ClickOBJlistener != null)
						ClickOBJlistener.ClickObj(lastObject);
				}
			}
			this.postInvalidate();
		}
		return true;
	}

	/**
	 * Selects object, runs double-tap lock detection, copies its vertices into ObjallPoint and
	 * asks its ClickJudge which handle was pressed. A null object only clears the selection.
	 */
	private void DrawPont1(DrawObject object, MotionEvent event) {

		if (object != null) {

			selectdowm.x = (int) event.getX();
			selectdowm.y = (int) event.getY();

			if (doubleLock) {// 双击锁定功能启用
				int lastkey = -1;
				if (lastObject != null)
					lastkey = lastObject.getKey();

				// A pending first tap expires once it is older than doubletime or when this tap
				// hits another object. Example: taps on key 3 at t=0 and t=150 toggle its lock; a
				// third tap at t=400 starts a new pair.
				if (System.currentTimeMillis() - doubleChickTime > doubletime
						|| lastkey != object.getKey()) {

					doubleChickTime = -1;

				}

				long temptime = -1;
				if (doubleChickTime == -1) {
					doubleChickTime = System.currentTimeMillis();
				} else {
					temptime = System.currentTimeMillis() - doubleChickTime;
					doubleChickTime = -1;
				}

				if (temptime != -1 && temptime <= doubletime) {// 双击锁定事件
					Log.e("=============>", "更改锁定模式");
					// lastObject is the tapped object here, because the key comparison above had
					// to match.
					lastObject.setLock(!lastObject.getLock());
					if (DoubleClickOBJlistener != null)
						DoubleClickOBJlistener.OnDoubleClickObj(lastObject);
				}
			}
			lastObject = object;
			if (object instanceof DrawLineObject) {

				DrawLineObject chicktempobj = (DrawLineObject) object;

				// New Point copies, so later changes to the object's own points leave these
				// down-time positions intact.
				ObjallPoint.clear();
				ObjallPoint.add(new Point(chicktempobj.getStartPoint()));
				ObjallPoint.add(new Point(chicktempobj.getEndPoint()));

				pressmode = chicktempobj.ClickJudge(event);

			} else if (object instanceof DrawAngleObject) {

				DrawAngleObject chicktempobj = (DrawAngleObject) object;

				ObjallPoint.clear();
				ObjallPoint.add(new Point(chicktempobj.getTriangleA()));
				ObjallPoint.add(new Point(chicktempobj.getTriangleB()));
				ObjallPoint.add(new Point(chicktempobj.getTriangleC()));

				pressmode = chicktempobj.ClickJudge(event);

			} else if (object instanceof DrawAreaObject) {

				DrawAreaObject chicktempobj = (DrawAreaObject) object;

				ObjallPoint.clear();
				ObjallPoint.add(new Point(chicktempobj.getPointA()));
				ObjallPoint.add(new Point(chicktempobj.getPointB()));
				ObjallPoint.add(new Point(chicktempobj.getPointC()));
				ObjallPoint.add(new Point(chicktempobj.getPointD()));

				pressmode = chicktempobj.ClickJudge(event);

			} else if (object instanceof DrawVolumeObject) {

				DrawVolumeObject chicktempobj = (DrawVolumeObject) object;

				ObjallPoint.clear();
				ObjallPoint.add(new Point(chicktempobj.getPointA()));
				ObjallPoint.add(new Point(chicktempobj.getPointB()));
				ObjallPoint.add(new Point(chicktempobj.getPointC()));
				ObjallPoint.add(new Point(chicktempobj.getPointD()));

				pressmode = chicktempobj.ClickJudge(event);

			}
			postInvalidate();
		} else {
			// 点错地方也消除再画布上的界面
			if (lastObject != null)
				lastObject = null;
			postInvalidate();
		}

	}

	List<Point> ObjallPoint;

	/**
	 * Returns the first unlocked object whose path or handle rects contain point. A locked hit is
	 * kept only as a fallback: the first one found is returned if no unlocked object matches.
	 * Returns null when the map is empty or nothing is hit.
	 */
	public DrawObject ContainsChickPoint(Point point) {
		DrawObject obj = null;
		if (PointList != null && PointList.size() > 0) {
			Collection<DrawObject> c = PointList.values();
			Iterator<DrawObject> it = c.iterator();
			while (it.hasNext()) {

				DrawObject tempobj = it.next();
				if (tempobj != null) {
					Path path = tempobj.getObjPath();
					if (tempobj instanceof DrawLineObject) {// 线

						DrawLineObject Lineobj = (DrawLineObject) tempobj;
						if (path != null) {
							if (StaticClass.isContainsPoint(path, point.x, point.y)
									|| Lineobj.getStartPointRect().contains(point.x, point.y)
									|| Lineobj.getEndPointRect().contains(point.x, point.y)) {
								if (obj == null || !tempobj.getLock()) {
									obj = Lineobj;
									if (!tempobj.getLock()) {
										return obj;
									}
								}
							}
						}

					} else if (tempobj instanceof DrawAngleObject) {// 角度

						DrawAngleObject Angleobj = (DrawAngleObject) tempobj;

						if (Angleobj != null && path != null) {
							if (StaticClass.isContainsPoint(path, point.x, point.y)
									|| Angleobj.getTriangleRectA().contains(point.x, point.y)
									|| Angleobj.getTriangleRectB().contains(point.x, point.y)
									|| Angleobj.getTriangleRectC().contains(point.x, point.y)) {
								if (obj == null || !tempobj.getLock()) {
									obj = Angleobj;
									if (!tempobj.getLock()) {
										return obj;
									}
								}

							}
						}

					} else if (tempobj instanceof DrawAreaObject) {// 面积

						DrawAreaObject Areaobj = (DrawAreaObject) tempobj;
						if (Areaobj != null && path != null) {

							if (StaticClass.isContainsPoint(path, point.x, point.y)
									|| Areaobj.getRectA().contains(point.x, point.y)
									|| Areaobj.getRectB().contains(point.x, point.y)
									|| Areaobj.getRectC().contains(point.x, point.y)
									|| Areaobj.getRectD().contains(point.x, point.y)) {
								if (obj == null || !tempobj.getLock()) {
									obj = Areaobj;
									if (!tempobj.getLock()) {
										return obj;
									}
								}

							}
						}
					} else if (tempobj instanceof DrawVolumeObject) {// 体积

						DrawVolumeObject Volumeobj = (DrawVolumeObject) tempobj;
						if (Volumeobj != null && path != null) {

							if (StaticClass.isContainsPoint(path, point.x, point.y)
									|| Volumeobj.getRectA().contains(point.x, point.y)
									|| Volumeobj.getRectB().contains(point.x, point.y)
									|| Volumeobj.getRectC().contains(point.x, point.y)
									|| Volumeobj.getRectD().contains(point.x, point.y)) {
								if (obj == null || !tempobj.getLock()) {
									obj = Volumeobj;
									if (!tempobj.getLock()) {
										return obj;
									}
								}

							}
						}
					}
				}

			}
		}
		return obj;
	}

	/**
	 * Returns the first line where each point falls in its start or end handle rect; both points
	 * may fall in the same rect. Objects of any other type never match, and null means no line
	 * matched.
	 */
	public DrawObject ContainsChickPoints(Point point1, Point point2) {
		DrawObject obj = null;
		if (PointList != null && PointList.size() > 0) {
			Collection<DrawObject> c = PointList.values();
			Iterator<DrawObject> it = c.iterator();
			while (it.hasNext()) {

				Object tempobj = it.next();
				if (tempobj instanceof DrawLineObject) {// 线

					DrawLineObject lineobj = (DrawLineObject) tempobj;
					if (lineobj != null && lineobj.getStartPointRect() != null
							&& lineobj.getEndPointRect() != null) {
						boolean point1flag = false, point2flag = false;
						if (lineobj.getStartPointRect().contains(point1.x, point1.y)) {
							point1flag = true;
						} else if (lineobj.getEndPointRect().contains(point1.x, point1.y)) {
							point1flag = true;
						}

						if (lineobj.getStartPointRect().contains(point2.x, point2.y)) {
							point2flag = true;
						} else if (lineobj.getEndPointRect().contains(point2.x, point2.y)) {
							point2flag = true;
						}

						if (point1flag && point2flag) {
							obj = lineobj;
							return obj;
						}

					}

				} else if (tempobj instanceof DrawAngleObject) {// 角度

				}

			}
		}
		return obj;
	}

	// -------------------------------------------------
	// Bitmap转换为Drawable
	// -------------------------------------------------
	private Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	// -------------------------------------------------
	// Drawable转换为Bitmap
	// -------------------------------------------------
	private Bitmap drawableToBitmap(Drawable drawable) {
		// Throws ClassCastException for any drawable that is not a BitmapDrawable.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	/**
	 * Turning the cache off first discards any earlier capture, so getDrawingCache renders the
	 * view as it is now, on white.
	 */
	public Bitmap toBitmap() {
		this.setDrawingCacheEnabled(false);

		if (!this.isDrawingCacheEnabled()) {
			this.setDrawingCacheEnabled(true);
		}
		this.setDrawingCacheBackgroundColor(Color.WHITE);
		this.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		return getDrawingCache();
	}

	/**
	 * Draws nothing until a bitmap is set. During export the canvas already holds a copy of bmp,
	 * so the view's own image is not drawn a second time.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		if (canvas != null && bmp != null && !bmp.isRecycled()) {

			// 判断是不是在导出大图
			if (!savebigImage)
				super.onDraw(canvas);

			Paint vPaint = new Paint();

			if (defeffects == null) {
				defeffects = vPaint.getPathEffect();
			}

			// On screen both factors are 1, so zoombei is 1; exporting a 1600x1200 bitmap from an
			// 800x600 view makes it 2.
			if (beix > beiy) {
				zoombei = beix;
			} else {
				zoombei = beiy;
			}

			vPaint.setStrokeWidth((int) (lineSize * zoombei));

			// 抗锯齿
			vPaint.setAntiAlias(true);

			// First pass skips the selection so that it is drawn on top, with handles, in the
			// block below.
			Collection<DrawObject> c = PointList.values();
			Iterator<DrawObject> it = c.iterator();
			while (it.hasNext()) {

				Object tempobj = it.next();
				if (tempobj instanceof DrawLineObject) {

					DrawLineObject obj = (DrawLineObject) tempobj;

					if (!obj.equals(lastObject)) {
						obj.DrawObj(canvas, vPaint, lineSize, textSize, zoombei);
					}
				} else if (tempobj instanceof DrawAngleObject) {

					DrawAngleObject obj = (DrawAngleObject) tempobj;

					if (!obj.equals(lastObject)) {
						obj.DrawObj(canvas, vPaint, textSize, zoombei);
					}
				} else if (tempobj instanceof DrawAreaObject) {

					DrawAreaObject obj = (DrawAreaObject) tempobj;
					if (!obj.equals(lastObject)) {
						obj.DrawObj(canvas, vPaint, lineSize, textSize, zoombei);
					}

				} else if (tempobj instanceof DrawVolumeObject) {

					DrawVolumeObject obj = (DrawVolumeObject) tempobj;
					if (!obj.equals(lastObject)) {
						obj.DrawObj(canvas, vPaint, lineSize, textSize, zoombei);
					}

				}

			}
			if (lastObject != null && !noselectobj) {

				if (lastObject instanceof DrawLineObject) {
					DrawLineObject templineobj = (DrawLineObject) lastObject;
					templineobj.DrawObj(canvas, vPaint, lineSize, textSize, zoombei);

					List<Point> listpoint = new ArrayList<Point>();
					listpoint.add(templineobj.getStartPoint());
					listpoint.add(templineobj.getEndPoint());
					// Locked objects get no vertex dots, selection ring or magnifier.
					if (!lastObject.getLock()) {
						Drawcircular(canvas, vPaint, listpoint);
					}
				} else if (lastObject instanceof DrawAngleObject) {
					DrawAngleObject tempAnglobj = (DrawAngleObject) lastObject;
					tempAnglobj.DrawObj(canvas, vPaint, textSize, zoombei);

					List<Point> listpoint = new ArrayList<Point>();
					listpoint.add(tempAnglobj.getTriangleA());
					listpoint.add(tempAnglobj.getTriangleB());
					listpoint.add(tempAnglobj.getTriangleC());
					if (!lastObject.getLock()) {
						Drawcircular(canvas, vPaint, listpoint);
					}
				} else if (lastObject instanceof DrawAreaObject) {
					DrawAreaObject tempAreaobj = (DrawAreaObject) lastObject;
					tempAreaobj.DrawObj(canvas, vPaint, lineSize, textSize, zoombei);

					List<Point> listpoint = new ArrayList<Point>();
					listpoint.add(tempAreaobj.getPointA());
					listpoint.add(tempAreaobj.getPointB());
					listpoint.add(tempAreaobj.getPointC());
					listpoint.add(tempAreaobj.getPointD());
					if (!lastObject.getLock()) {
						Drawcircular(canvas, vPaint, listpoint);
					}

				} else if (lastObject instanceof DrawVolumeObject) {
					DrawVolumeObject tempVolumeobj = (DrawVolumeObject) lastObject;
					tempVolumeobj.DrawObj(canvas, vPaint, lineSize, textSize, zoombei);

					List<Point> listpoint = new ArrayList<Point>();
					listpoint.add(tempVolumeobj.getPointA());
					listpoint.add(tempVolumeobj.getPointB());
					listpoint.add(tempVolumeobj.getPointC());
					listpoint.add(tempVolumeobj.getPointD());
					if (!lastObject.getLock()) {
						Drawcircular(canvas, vPaint, listpoint);
					}

				}
			}
		}

	}

	// 顶点小圆圈
	private void Drawcircular(Canvas canvas, Paint paint, List<Point> pointarr) {
		// Draws a dot on every vertex and, when a vertex is pressed on screen, a ring around it
		// plus the magnifier with guide lines. Any exception, such as a pressmode beyond the
		// vertex count, is logged and ends this pass.
		try {
			paint.setStyle(Paint.Style.FILL);

			// 恢复默认线
			paint.setPathEffect(defeffects);

			// 顶点圆点 半径
			int chickcir = 5;

			paint.setColor(topColor);
			for (int i = 0; i < pointarr.size(); i++) {
				Point point = pointarr.get(i);
				canvas.drawCircle((int) (point.x * beix), (int) (point.y * beiy),
						(int) (chickcir * zoombei), paint);
			}

			paint.setColor(Color.RED);
			// pressmode must name a vertex; export skips the ring and the magnifier.
			if (circularShow && !savebigImage && pressmode > 0) {// 有按下的顶点时画选中圆圈

				paint.setColor(circularColor);
				paint.setStyle(Paint.Style.STROKE);
				// 虚实切换为虚线
				if (circularType == 1) {
					PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
					paint.setPathEffect(effects);
				}

				int size = 50;
				Point selectpoint = pointarr.get(pressmode - 1);
				canvas.drawCircle((int) (selectpoint.x * beix), (int) (selectpoint.y * beiy),
						(int) (size * zoombei), paint);

				// -------------------------绘制放大镜内容-------------------------------
				if (magnifier) {
					// Saved here so the restore below takes back the translations and the clip.
					canvas.save();

					// A vertex within RADIUS+50 of the top-left corner would sit under the default
					// box, so the box moves to the top right. Example: RADIUS 100 and width 720
					// put it at (610,10).
					if (selectpoint.x < (RADIUS + 50) && selectpoint.y < (RADIUS + 50)) {
						canvas.translate(this.getWidth() - 10 - RADIUS, 10);
					} else {
						canvas.translate(10, 10);
					}

					// 取出裁剪的框
					paint.setStrokeWidth(5);
					canvas.drawPath(mPath, paint);
					canvas.clipPath(mPath);

					// 要将放大的图片移动到指定位置
					// 开始画图的时候是画到(0，0)上面，现在我们需要画的是放大的图片
					// 那么同样作为原点那个点也应该是选中的那个点，我们也应该将画布平移到选中点处
					canvas.translate((RADIUS / 2) - (selectpoint.x * FACTOR),
							(RADIUS / 2) - (selectpoint.y * FACTOR));

					// 将放大后的图片画出来
					canvas.drawBitmap(zoomviewImage, matrix, null);

					// 恢复画布
					canvas.restore();
					paint.setColor(lineColor);

					// --------------------------绘制斜线-----------------------------------
					Point zoompoint = new Point();

					// Neighbours for the guide lines: vertex 1 pairs with vertex 2, and any other
					// vertex with the one before it. endcode is the following vertex; in shapes of
					// four or more, vertex 1 also links to the last vertex and the last to the
					// first. Example: on a quad with pressmode 4, startcode is C and endcode is A.
					Point startcode;
					if (pressmode == 1) {
						// 起点
						startcode = pointarr.get(pressmode);
					} else {
						// 起点关联点
						startcode = pointarr.get(pressmode - 2);
					}
					// 终点关联点
					Point endcode = null;
					if (pointarr.size() > pressmode && pressmode > 1) {
						endcode = pointarr.get(pressmode);
					}
					if (pressmode == 1 && pointarr.size() > 3) {// 面积顶点
						endcode = pointarr.get(pointarr.size() - 1);
					} else if (pressmode == pointarr.size() && pointarr.size() > 3) {

						endcode = pointarr.get(0);
					}
					// zoompoint is the on-screen centre of the magnifier box.
					if (selectpoint.x < (RADIUS + 50) && selectpoint.y < (RADIUS + 50)) {
						zoompoint.x = (this.getWidth() - (RADIUS / 2 + 10));
						zoompoint.y = (RADIUS / 2 + 10);

					} else {
						zoompoint.x = (RADIUS / 2 + 10);
						zoompoint.y = (RADIUS / 2 + 10);
					}

					// Offsets from zoompoint by the real distance between the selected vertex and
					// its neighbour; after clamping, the step below reflects it through zoompoint.
					// Example: RADIUS 100, zoompoint (60,60), vertex (300,400), neighbour
					// (250,380) gives (110,80), then (10,40), which points toward the neighbour.
					Point startpoint = new Point(selectpoint.x
							- (startcode.x - zoompoint.x), selectpoint.y
							- (startcode.y - zoompoint.y));

					// Keeps the guide-line end inside the magnifier square, whose edges lie at
					// boxleft and boxleft+RADIUS across and at 10 and RADIUS+10 down.
					int boxleft = zoompoint.x - RADIUS / 2;
					if (startpoint.x > boxleft + RADIUS) {
						startpoint.x = boxleft + RADIUS;
					} else if (startpoint.x < boxleft) {
						startpoint.x = boxleft;
					}
					if (startpoint.y > RADIUS + 10) {
						startpoint.y = RADIUS + 10;
					} else if (startpoint.y < 10) {
						startpoint.y = 10;
					}

					// In both branches this reflects through zoompoint, since 2*zoompoint.y equals
					// RADIUS+20. The box is symmetric about that centre, so the clamped point
					// stays inside it.
					if (selectpoint.x < (RADIUS + 50) && selectpoint.y < (RADIUS + 50)) {
						startpoint.x = 2 * zoompoint.x - startpoint.x;
						startpoint.y = RADIUS - startpoint.y + 20;
					} else {
						startpoint.x = RADIUS - startpoint.x + 20;
						startpoint.y = RADIUS - startpoint.y + 20;
					}

					// Guide lines are twice the base line width, and the centre ring radius is
					// lineSize*20.
					paint.setStrokeWidth(lineSize * 2);
					size = lineSize * 20;

					if (endcode != null) {// 存在终点关联点时绘制第二条直线

						Point endpoint = new Point(selectpoint.x
								- (endcode.x - zoompoint.x), selectpoint.y
								- (endcode.y - zoompoint.y));

						if (endpoint.x > boxleft + RADIUS) {
							endpoint.x = boxleft + RADIUS;
						} else if (endpoint.x < boxleft) {
							endpoint.x = boxleft;
						}
						if (endpoint.y > RADIUS + 10) {
							endpoint.y = RADIUS + 10;
						} else if (endpoint.y < 10) {
							endpoint.y = 10;
						}

						if (selectpoint.x < (RADIUS + 50) && selectpoint.y < (RADIUS + 50)) {
							endpoint.x = 2 * zoompoint.x - endpoint.x;
							endpoint.y = RADIUS - endpoint.y + 20;
						} else {
							endpoint.x = RADIUS - endpoint.x + 20;
							endpoint.y = RADIUS - endpoint.y + 20;
						}

						canvas.drawLine(endpoint.x, endpoint.y, zoompoint.x, zoompoint.y, paint);
					}
					canvas.drawLine(startpoint.x, startpoint.y, zoompoint.x, zoompoint.y, paint);

					// 顶点圆点
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(topColor);
					canvas.drawCircle((int) (zoompoint.x * beix), (int) (zoompoint.y * beiy),
							(int) (chickcir * zoombei), paint);
					paint.setColor(circularColor);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle((int) (zoompoint.x * beix), (int) (zoompoint.y * beiy),
							(int) (size * zoombei), paint);
				}
			}
			// Empties the list the caller built for this call.
			pointarr.clear();

		} catch (Exception e) {
			Log.e("==========>", "绘制操作顶点圆错误");
		}
	}

	/**
	 * Returns the angle at B in degrees: acos of the normalised dot product of AB and BC is the
	 * turn between them, and 180 minus that is the interior angle. Example: A(0,0), B(1,0), C(1,1)
	 * gives 90; collinear points give 180; coincident points divide by zero and give NaN.
	 */
	private float computeAngle(Point A, Point B, Point C) {

		double x1 = B.x - A.x;

		double y1 = B.y - A.y;

		double x2 = C.x - B.x;

		double y2 = C.y - B.y;

		double angle = (x1 * x2 + y1 * y2)
				/ (Math.sqrt((Math.pow(x1, 2.0) + Math.pow(y1, 2.0))
						* (Math.pow(x2, 2.0) + Math.pow(y2, 2.0))));

		angle = Math.acos(angle);

		return 180 - (float) (180 * angle / Math.PI);
	}

	public void AddDrawObj(DrawObject pointobj) {
		if (pointobj != null) {
			keyid = keyid + 1;
			pointobj.setKey(keyid);

			if (pointobj instanceof DrawLineObject) {
				pointobj.setName("Line " + keyid);
			} else if (pointobj instanceof DrawAngleObject) {
				pointobj.setName("Angle " + keyid);
			} else if (pointobj instanceof DrawAreaObject) {
				pointobj.setName("Area " + keyid);
			} else if (pointobj instanceof DrawVolumeObject) {
				pointobj.setName("Volume " + keyid);
			}

			PointList.put(pointobj.getKey(), pointobj);
			issave = false;
			lastObject = pointobj;
			UnRuObject urobj = new UnRuObject(pointobj);
			undoarray.add(urobj);
			redoarray.clear();
			postInvalidate();
		}
	}

	/**
	 * Undo and Redo read each entry's payload: a point array is a position snapshot, a button is a
	 * label change, and with neither the entry toggles the object's presence in PointList.
	 */
	List<UnRuObject> undoarray;
	List<UnRuObject> redoarray;

	/**
	 * Records a presence entry before removing, so Undo can put the object back under the same
	 * key; the redo list is left as it is.
	 */
	public void RemoveLinePoint(int key) {

		UnRuObject urobj = new UnRuObject(PointList.get(key));
		undoarray.add(urobj);
		PointList.remove(key);

		Log.e("=============>", "长度：" + PointList.size());
		lastObject = null;
		issave = false;
		postInvalidate();
	}

	public boolean ContainsKey(int key) {
		return PointList.containsKey(key);
	}

	public void RemoveLastObj() {
		if (lastObject != null) {
			int key = lastObject.getKey();
			this.RemoveLinePoint(key);
		}
	}

	/**
	 * Also empties both history lists, so this cannot be undone.
	 */
	public void RemoveAllObj() {
		PointList.clear();
		redoarray.clear();
		undoarray.clear();
		lastObject = null;
		issave = true;
		postInvalidate();
	}

	/**
	 * HashMap.values() is a live view, so removing through it also removes objects from the
	 * drawing.
	 */
	public Collection<DrawObject> getAllData() {
		return PointList.values();
	}

	public Object getPointObject(int key) {
		return PointList.get(key);
	}

	public Object getLastObject() {
		return lastObject;
	}

	public int getDrawObjectLength() {
		return PointList.size();
	}

	/**
	 * Recycles the previous bitmap before replacing it, so callers must not keep using it. issave
	 * is true only when no bitmap was set before.
	 */
	public void setImage(Bitmap image) {
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}

		if (bmp == null)
			issave = true;
		else
			issave = false;

		bmp = image;

		setImageBitmap(bmp);

	}

	/**
	 * 设置背景图片。
	 * 
	 * @param imagepath 图片路径。
	 */
	public void setImage(String imagepath) {
		// Same save-state rule as setImage(Bitmap), decided before the old bitmap is recycled.
		if (bmp == null)
			issave = true;
		else
			issave = false;
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		bmp = StaticClass.getBitpMap(context, imagepath, 800);
		setImageBitmap(bmp);
	}

	/**
	 * True only while toBigBitmap renders: onDraw skips super.onDraw and Drawcircular skips the
	 * ring and magnifier.
	 */
	boolean savebigImage = false;

	/**
	 * Draws the overlays at the source bitmap's full resolution onto a mutable RGB_565 copy.
	 * Example: 1600x1200 in an 800x600 view sets beix=beiy=2, so a view point (100,50) lands at
	 * (200,100). beix and beiy go back to 1 afterwards for on-screen drawing.
	 */
	public Bitmap toBigBitmap() {
		Bitmap temp = null;
		try {
			if (bmp != null) {

				Canvas mCanvas = new Canvas();
				this.savebigImage = true;
				// 复制原图作为绘制缓存区
				temp = bmp.copy(Bitmap.Config.RGB_565, true);

				beix = temp.getWidth() / (this.getWidth() * 1.0);
				beiy = temp.getHeight() / (this.getHeight() * 1.0);

				if (temp.isMutable()) {
					mCanvas.setBitmap(temp);
				}
				this.onDraw(mCanvas);
				beix = 1;
				beiy = 1;
			}
		} catch (Exception obj) {
			this.savebigImage = false;
			Log.e(tag, "错误：" + obj.getMessage());

			return temp;
		}
		this.savebigImage = false;

		return temp;
	}

	public void setdoubleLock(boolean lock) {
		this.doubleLock = lock;
	}

	public boolean getdoubleLock() {
		return this.doubleLock;
	}

	public void setMagnifier(boolean param) {
		this.magnifier = param;
	}

	public boolean IsSave() {
		return issave;
	}

	// 显示的所有标签
	public List<String> getDataList() {
		// Label texts of objects whose label is shown and that carry a view, in map order.
		List<String> list = new ArrayList<String>();

		Collection<DrawObject> c = PointList.values();
		Iterator<DrawObject> it = c.iterator();
		while (it.hasNext()) {

			DrawObject tempobj = it.next();
			if (tempobj != null && tempobj.isShowLable() && tempobj.getView() != null) {
				list.add(tempobj.getView().getText().toString());

			}
		}
		return list;

	}

	public void setdrawlinemode(int type) {
		// Out-of-range values fall back to 1, so setdrawlinemode(5) and setdrawlinemode(-1) both
		// select mode 1.
		this.drawlinemode = (type > 1 || type < 0) ? 1 : type;
	}

	public void SetIdentificationObject(boolean param) {
		this.IdentificationObject = param;
	}

	/**
	 * Pops the newest entry, applies it and moves it to the redo list. A position entry swaps: the
	 * object's current points go into the entry and the stored ones onto the object, so Redo can
	 * swap back. Example: a line dragged from (50,50) to (80,80) returns to (50,50), and the entry
	 * then holds (80,80).
	 */
	public void Undo() {

		if (undoarray.size() > 0) {
			UnRuObject undoObj = undoarray.get(undoarray.size() - 1);
			if (undoObj != null) {

				if (undoObj.getObjectPoint() == null) {
					View undoview = undoObj.getButton();
					if (undoview != null) {
						if (undoview.getVisibility() == View.VISIBLE) {
							undoview.setVisibility(View.GONE);
							undoObj.getDrawobj().setShowLable(true);
						} else {
							undoview.setVisibility(View.VISIBLE);
							undoObj.getDrawobj().setShowLable(false);
						}

						// After toggling, the entry below is applied again through
						// setDrawObjectText, which only acts when that entry carries a button with
						// text.
						if (undoarray.size() > 1) {
							UnRuObject tempObj = undoarray.get(undoarray.size() - 2);
							if (tempObj != null) {

								this.setDrawObjectText(tempObj.getDrawobj(), tempObj.getButton());

							}
						}

					} else {
						if (this.ContainsKey(undoObj.getDrawobj().getKey())) {
							PointList.remove(undoObj.getDrawobj().getKey());
						} else {
							PointList.put(undoObj.getDrawobj().getKey(), undoObj.getDrawobj());
						}
					}
				} else {
					Point[] pointarr = this.getDrowObjectPoint(undoObj.getDrawobj());
					this.setDrawObjectPoint(undoObj);
					undoObj.setObjectPoint(pointarr);
				}

				redoarray.add(undoObj);
				undoarray.remove(undoarray.size() - 1);

				this.savebigImage = false;
				lastObject = null;
				this.postInvalidate();

			}
		}
	}

	/**
	 * Mirror of Undo: takes the newest redo entry, applies it with the same rules and moves it
	 * back onto the undo list.
	 */
	public void Redo() {

		if (redoarray.size() > 0) {
			UnRuObject redoObj = redoarray.get(redoarray.size() - 1);
			if (redoObj != null) {

				if (redoObj.getObjectPoint() == null) {
					boolean haveobj = this.ContainsKey(redoObj.getDrawobj().getKey());

					Button redoview = redoObj.getButton();
					if (redoview != null) {
						if (redoview.getVisibility() == View.VISIBLE) {
							redoview.setVisibility(View.GONE);
							redoObj.getDrawobj().setShowLable(true);
						} else {
							redoview.setVisibility(View.VISIBLE);
							redoObj.getDrawobj().setShowLable(false);
						}

						// setDrawObjectText parses the button text onto the object again; on
						// success it hides the button and makes it the object's view.
						this.setDrawObjectText(redoObj.getDrawobj(), redoview);

					} else if (haveobj) {
						PointList.remove(redoObj.getDrawobj().getKey());
					} else {
						PointList.put(redoObj.getDrawobj().getKey(), redoObj.getDrawobj());
					}

				} else {
					Point[] pointarr = this.getDrowObjectPoint(redoObj.getDrawobj());
					this.setDrawObjectPoint(redoObj);
					redoObj.setObjectPoint(pointarr);
				}

				undoarray.add(redoObj);
				redoarray.remove(redoarray.size() - 1);

				this.savebigImage = false;
				lastObject = null;
				this.postInvalidate();

			}
		}
	}

	/**
	 * Attaches a label button to the unlocked object at the given point. When the text fits the
	 * object, a label entry is recorded and the redo list is cleared. When no unlocked object is
	 * hit, the button is shown again.
	 */
	public void setDrawObjView(int pointx, int pointy, Button button) {

		// 判断当前选中的是哪个对象
		DrawObject object = this.ContainsChickPoint(new Point(pointx, pointy));
		if (object != null && !object.getLock()) {

			if (button != null) {
				String matkstr = button.getText().toString();
				if (matkstr != null && !matkstr.equals("")) {

					// Built before the text is applied, so the entry keeps this button for Undo
					// and Redo.
					UnRuObject urobj = new UnRuObject(button, object);

					// 设置组件内容
					boolean flag = this.setDrawObjectText(object, button);
					if (flag) {

						undoarray.add(urobj);
						redoarray.clear();

						this.postInvalidate();
					}

				}
			}
		} else {
			button.setVisibility(View.VISIBLE);
		}
	}

	/** 把按钮文字设置为对象的标签 */
	private boolean setDrawObjectText(DrawObject object, Button button) {
		// Parses the button text onto the object by type: lines take text that is not an angle,
		// angles need "°" when IdentificationObject is set, areas need three lines and volumes
		// four. On success the button replaces the object's previous view, which becomes visible
		// again, and is hidden; on failure it is shown.
		boolean flag = false;
		if (button != null) {
			String matkstr = button.getText().toString();
			if (matkstr != null && !matkstr.equals("")) {

				if (object instanceof DrawLineObject) {

					// With IdentificationObject set, "45°" is refused for a line; with it unset,
					// "45°" is accepted but "45°\nx" is not.
					if (matkstr.contains("°")
							&& (IdentificationObject || matkstr.contains("\n"))) {

					} else {
						flag = true;

						DrawLineObject obj = (DrawLineObject) object;
						obj.setMarklable(matkstr);
					}

				} else if (object instanceof DrawAngleObject) {

					if (!matkstr.contains("°") && IdentificationObject) {

					} else {
						flag = true;

						DrawAngleObject obj = (DrawAngleObject) object;
						obj.setMarklableAngle(matkstr);
					}

				} else if (object instanceof DrawAreaObject) {

					// split drops trailing empty strings, so "2m\n3m\n" yields two parts and is
					// refused. "2m\n3m\n6m²" sets width, height and label.
					String[] arr = matkstr.split("\n");
					if (arr != null && arr.length == 3) {
						flag = true;

						DrawAreaObject obj = (DrawAreaObject) object;
						obj.setAreaWidth(arr[0]);
						obj.setAreaHight(arr[1]);
						obj.setMarklableArea(arr[2]);
					}

				} else if (object instanceof DrawVolumeObject) {

					String[] arr = matkstr.split("\n");
					if (arr != null && arr.length == 4) {
						flag = true;

						DrawVolumeObject obj = (DrawVolumeObject) object;
						obj.setVolumeLength(arr[0]);
						obj.setVolumeWidth(arr[1]);
						obj.setVolumeHight(arr[2]);
						obj.setMarklableVolume(arr[3]);

					}

				}

				if (flag) {
					object.setShowLable(true);
					if (object.getView() != null)
						object.getView().setVisibility(View.VISIBLE);

					object.setView(button);
					button.setVisibility(View.GONE);
				} else {
					button.setVisibility(View.VISIBLE);
				}

			}
		}
		return flag;
	}

	/**
	 * Writes a stored point array back onto its object, in the same vertex order as
	 * getDrowObjectPoint.
	 */
	private void setDrawObjectPoint(UnRuObject urdoObj) {
		if (urdoObj != null) {
			DrawObject drawobj = urdoObj.getDrawobj();
			Point[] pointarr = urdoObj.getObjectPoint();
			if (drawobj != null && pointarr != null) {
				if (drawobj instanceof DrawLineObject) {
					DrawLineObject tempobj = (DrawLineObject) drawobj;
					tempobj.setStartPoint(pointarr[0]);
					tempobj.setEndPoint(pointarr[1]);
				} else if (drawobj instanceof DrawAngleObject) {
					DrawAngleObject tempobj = (DrawAngleObject) drawobj;
					tempobj.setTriangleA(pointarr[0]);
					tempobj.setTriangleB(pointarr[1]);
					tempobj.setTriangleC(pointarr[2]);
				} else if (drawobj instanceof DrawAreaObject) {
					DrawAreaObject tempobj = (DrawAreaObject) drawobj;
					tempobj.setPointA(pointarr[0]);
					tempobj.setPointB(pointarr[1]);
					tempobj.setPointC(pointarr[2]);
					tempobj.setPointD(pointarr[3]);
				} else if (drawobj instanceof DrawVolumeObject) {
					DrawVolumeObject tempobj = (DrawVolumeObject) drawobj;
					tempobj.setPointA(pointarr[0]);
					tempobj.setPointB(pointarr[1]);
					tempobj.setPointC(pointarr[2]);
					tempobj.setPointD(pointarr[3]);
				}
			}
		}
	}

	/**
	 * 根据对象查出所有顶点
	 * 
	 * @param object
	 * @return
	 */
	private Point[] getDrowObjectPoint(DrawObject object) {
		// Returns fresh copies of the vertices, so later moves leave a snapshot unchanged. Returns
		// null for a null object or an unknown type, in which case a drag records no undo entry.
		Point[] arrpoint = null;
		if (object != null) {
			if (object instanceof DrawLineObject) {
				DrawLineObject tempobj = (DrawLineObject) object;
				arrpoint = new Point[] { new Point(tempobj.getStartPoint().x,
						tempobj.getStartPoint().y), new Point(tempobj.getEndPoint().x,
						tempobj.getEndPoint().y) };
			} else if (object instanceof DrawAngleObject) {
				DrawAngleObject tempobj = (DrawAngleObject) object;
				arrpoint = new Point[] {
						new Point(tempobj.getTriangleA().x, tempobj.getTriangleA().y),
						new Point(tempobj.getTriangleB().x, tempobj.getTriangleB().y),
						new Point(tempobj.getTriangleC().x, tempobj.getTriangleC().y)

				};
			} else if (object instanceof DrawAreaObject) {
				DrawAreaObject tempobj = (DrawAreaObject) object;
				arrpoint = new Point[] {
						new Point(tempobj.getPointA().x, tempobj.getPointA().y),
						new Point(tempobj.getPointB().x, tempobj.getPointB().y),
						new Point(tempobj.getPointC().x, tempobj.getPointC().y),
						new Point(tempobj.getPointD().x, tempobj.getPointD().y)
				};
			} else if (object instanceof DrawVolumeObject) {
				DrawVolumeObject tempobj = (DrawVolumeObject) object;
				arrpoint = new Point[] {
						new Point(tempobj.getPointA().x, tempobj.getPointA().y),
						new Point(tempobj.getPointB().x, tempobj.getPointB().y),
						new Point(tempobj.getPointC().x, tempobj.getPointC().y),
						new Point(tempobj.getPointD().x, tempobj.getPointD().y)
				};
			}
		}

		return arrpoint;
	}

	/**
	 * 手势事件回调
	 */
	public interface OnGestureCallback {
		/**
		 * Receives the line drawn by a one-finger drag on empty space in mode 0, once its ends are
		 * more than 10 px apart on some axis.
		 */
		void GestureADD(Object obj);
	}

	public interface OnClickOBJCallback {
		/**
		 * The argument is non-null from the delayed path but may be null when doubleLock is off.
		 */
		void ClickObj(DrawObject obj);
	}

	public interface OnDoubleClickOBJCallback {
		/**
		 * Receives the object whose lock a double tap has just toggled.
		 */
		void OnDoubleClickObj(DrawObject obj);
	}

}
