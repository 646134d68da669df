/*
 * Holds the state every annotation on DrawImageView shares: key, name, lock flag, hit path, the
 * data button that supplies the label, a remark and a second value. It also holds the sizes and
 * colours the objects paint with. Subclasses override DrawObj to paint and record their hit path,
 * and implement MoveObj to drag a vertex or the whole shape. MoveObj gets the pressmode and
 * touch-down point that ClickJudge worked out.
 */
package com.norribex.client.Meterbox.iLDM.EditImage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.Button;

import java.util.List;

/**
 * Base of the objects drawn on DrawImageView. It keeps the key, name, lock, hit path, the data
 * button shown as the label, and the colours and handle size the objects draw with.
 */
public abstract class DrawObject {

	/** Half the side of a vertex handle, and half the width of a line's hit band. */
	protected int recsize = 30;
	protected int lineColor = 0xFF086DD7;
	protected int triangleColor = 0xFF0AA0FF;
	protected int textColor = 0xFFFFFFFF;
	/** Backing strip drawn under a label. */
	protected int textblackColor = 0x99000000;
	protected boolean showLable = false;
	/** Touch-down point of the current drag, set by ClickJudge. */
	protected Point selectdowm;

	private int key;
	private String name;
	private boolean lock = false;
	/**
	 * Null until setObjPath is called, so a hit test before the first draw must allow for null.
	 */
	private Path objPath;
	private Button view;
	private String remark;
	private String reserved;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	/** The area a touch must hit, in view coordinates, set on each draw. */
	public Path getObjPath() {
		return objPath;
	}

	public void setObjPath(Path objPath) {
		this.objPath = objPath;
	}

	public boolean isShowLable() {
		return showLable;
	}

	public void setShowLable(boolean showLable) {
		this.showLable = showLable;
	}

	/** The data button whose text is this object's label. */
	public Button getView() {
		return view;
	}

	public void setView(Button view) {
		this.view = view;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/** The annotate dialog's second value, the one not used as the label. */
	public String getReserved() {
		return reserved;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	/**
	 * Draws the object. The base draws nothing: an angle draws through its own DrawObj, which has
	 * no line size.
	 */
	public void DrawObj(Canvas canvas, Paint paint, int lineSize, int textSize, double zoombei) {
	}

	/** Moves the vertex or the whole object picked by pressmode, as ClickJudge returned it. */
	public abstract void MoveObj(MotionEvent event, int pressmode, List<Point> ObjallPoint,
			int viewWidth, int viewHeight);
}
