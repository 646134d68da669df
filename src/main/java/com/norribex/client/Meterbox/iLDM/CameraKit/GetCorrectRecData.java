/*
 * Keeps the finished meter records in one static list. ConnectThread appends to it from its
 * reading thread, and screens read, clear or format it. Gettotaldatalist returns the field itself,
 * so every holder sees later additions and clears.
 */
package com.norribex.client.Meterbox.iLDM.CameraKit;

import java.util.ArrayList;
import java.util.List;

/**
 * The finished measurements of the meter, in the order they arrived. The list is one object
 * that grows and is cleared in place, so a screen may keep it.
 */
public class GetCorrectRecData {
	private static List<String> totaldatalist = new ArrayList<String>();

	/** Adds one finished measurement, as iLDMObj.getRecData gives it. */
	public static void AddRecData(String recdata) {
		totaldatalist.add(recdata);
	}

	public static void clear() {
		totaldatalist.clear();
	}

	public static List<String> Gettotaldatalist() {
		return totaldatalist;
	}

	/**
	 * All records on one line, oldest first, three spaces apart; numbered from 1 ("1: 2.000m")
	 * when numbered is true.
	 */
	public static String GetRecDataStr(boolean numbered) {
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < totaldatalist.size(); i++) {
			if (i > 0) {
				// With the records "2.000m" and "3.000m", numbered output is "1: 2.000m   2:
				// 3.000m". An empty list gives "".
				str.append("   ");
			}
			if (numbered) {
				str.append(i + 1).append(": ");
			}
			str.append(totaldatalist.get(i));
		}
		return str.toString();
	}
}
