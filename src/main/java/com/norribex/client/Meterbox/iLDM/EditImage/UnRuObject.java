/*
 * Stores one undoable step for DrawImageView, and the constructor used decides its kind. The
 * fields left null are what tell a move, a label and an add or remove apart. A reader must test
 * objectPoint first, then button, and only then treat the entry as an add or remove.
 */
package com.norribex.client.Meterbox.iLDM.EditImage;

import android.graphics.Point;
import android.widget.Button;

/**
 * One undo/redo entry of DrawImageView. With points it is a move: the points are the vertices to
 * put back. With a button it is a label. With neither it adds or removes the object.
 */
public class UnRuObject {

	private DrawObject drawobj;
	private Point[] objectPoint;
	private Button button;

	/** An add or remove of the object. */
	public UnRuObject(DrawObject drawobj) {
		this.drawobj = drawobj;
	}

	/** A move: the vertices before it. */
	public UnRuObject(DrawObject drawobj, Point[] objectPoint) {
		this.drawobj = drawobj;
		this.objectPoint = objectPoint;
	}

	/** A label taken from a data button. */
	public UnRuObject(Button button, DrawObject drawobj) {
		this.button = button;
		this.drawobj = drawobj;
	}

	public DrawObject getDrawobj() {
		return drawobj;
	}

	public Point[] getObjectPoint() {
		return objectPoint;
	}

	/**
	 * The array is kept as given, not copied, so changing those Point objects later changes the
	 * entry too.
	 */
	public void setObjectPoint(Point[] objectPoint) {
		this.objectPoint = objectPoint;
	}

	public Button getButton() {
		return button;
	}
}
