/*
 * Adapts a list of DistanceImage rows to a grid of fixed-size cells. getView builds or reuses a
 * cell and copies the row's thumbnail and its flag from the selected array into it. The selection
 * methods change only that array, so the grid shows a change only after it asks for the views
 * again.
 */
package com.norribex.meterbox.ildm.open;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.norribex.meterbox.ildm.sqlite.DistanceImage;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Fills the image wall: one ViewHolder cell of "ImageWidth" x "ImageHeight" per image, showing
 * its thumbnail and whether it is selected. The selection flags are kept by position.
 */
public class GridImageAdapter extends BaseAdapter {
	private Context context;
	private List<DistanceImage> list;
	private boolean[] selected;
	private int width;
	private int height;

	public GridImageAdapter(Context context, List<DistanceImage> list) {
		this.context = context;
		this.list = list;
		SharedPreferencesUtil defaultSPU = new SharedPreferencesUtil(context, "Meterbox_default");
		// Both preferences must hold integer text; anything else throws NumberFormatException
		// here.
		width = Integer.parseInt(defaultSPU.get("ImageWidth"));
		height = Integer.parseInt(defaultSPU.get("ImageHeight"));
		// The flags array must be as long as the list. After the list changes size, call
		// adjustSelected again, or positions past the old end throw.
		adjustSelected(list.size());
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The ViewHolder sits in a frame: the grid resets its cells' View selection, which would wipe
	 * the ViewHolder's own flag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on convertView being a cell this adapter made: a FrameLayout whose only
		// child is the ViewHolder.
		FrameLayout cell = (FrameLayout) convertView;
		if (cell == null) {
			cell = new FrameLayout(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(width, height));
			cell.addView(new ViewHolder(context));
		}
		ViewHolder holder = (ViewHolder) cell.getChildAt(0);
		holder.setGrid_image(list.get(position).getImage());
		holder.setSelected(selected[position]);
		return cell;
	}

	/** Deselects every position. */
	public void clearSelected() {
		Arrays.fill(selected, false);
	}

	/** Keeps a flag for each of size positions, none selected. */
	public void adjustSelected(int size) {
		selected = new boolean[size];
	}

	/** Toggles the position. */
	public void setItemSelected(int position) {
		selected[position] = !selected[position];
	}

	public boolean getItemSelected(int position) {
		return selected[position];
	}
}
