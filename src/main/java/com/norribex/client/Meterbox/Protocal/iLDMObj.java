package com.norribex.client.Meterbox.Protocal;

import java.io.Serializable;

/**
 * One frame of the meter: what its display shows. It travels in a broadcast extra.
 * <p>
 * Wire format over the SPP link: UTF-8 text, one frame per line, each line ended by "\n".
 * <pre>
 * meter to phone:  $ILDM,location,mode,line1,line2,line3,line4
 *   location       reference of the meter: 1 top, 2 bottom, 3 end, 4 tripod
 *   mode           record mode: 1 continuous (line 1 max, line 2 min), 2 single, 3 area
 *                  (line 1 length, line 2 width), 4 volume (lines 1-3 length, width, height),
 *                  5 two-point height (line 1 hypotenuse, line 2 leg), 6 three-point height
 *                  (lines 1-3), 7 partial height (lines 1-3), 8 angle, 9 addition and
 *                  10 subtraction (line 1 stored value, line 3 the new one), 11 timer, 12 stakeout
 *   line1..line4   the four display lines, any may be empty, none holds ","; a "-" after the
 *                  first character marks a value still being measured ("0.---m", "--.-°");
 *                  line 4 is the result
 * phone to meter:  $MODE,name     name of a BluetoothView.MeterMode, for example "$MODE,Area";
 *                  the meter switches to that mode and measures
 * </pre>
 * A measurement is finished when line 4, pending in the previous frame, holds a value. It leaves
 * one record: line 4; in area mode "width;length;area" (lines 2, 1, 4), in volume mode
 * "length;width;height;volume" (lines 1 to 4). A line that is not such a frame is skipped.
 */
public class iLDMObj implements Serializable {
	private static final long serialVersionUID = 1L;
	private String strDataline1;
	private String strDataline2;
	private String strDataline3;
	private String strDataline4;
	private int measureLocation;
	private int recMode;

	public String getStrDataline1() {
		return strDataline1;
	}

	public String getStrDataline2() {
		return strDataline2;
	}

	public String getStrDataline3() {
		return strDataline3;
	}

	public String getStrDataline4() {
		return strDataline4;
	}

	/** 1 top, 2 bottom, 3 end, 4 tripod */
	public int getMeasureLocation() {
		return measureLocation;
	}

	/** 1 to 12, see the class comment */
	public int getRecMode() {
		return recMode;
	}

	/**
	 * Reads one frame line (without its line end); null when the line is not a frame.
	 */
	public static iLDMObj parse(String frame) {
		// Limit -1 keeps trailing empty fields, so "$ILDM,1,2,,,," splits into seven fields with
		// four empty lines. Without it the empty fields would be dropped and the frame would fail
		// the length check.
		String[] field = frame.split(",", -1);
		if (field.length != 7 || !field[0].equals("$ILDM")) {
			return null;
		}
		iLDMObj obj = new iLDMObj();
		try {
			// Fields are not trimmed, so " 1" also throws here and rejects the frame.
			obj.measureLocation = Integer.parseInt(field[1]);
			obj.recMode = Integer.parseInt(field[2]);
		} catch (NumberFormatException e) {
			return null;
		}
		// A parsed object therefore only ever reports location 1 to 4 and mode 1 to 12.
		if (obj.measureLocation < 1 || obj.measureLocation > 4 || obj.recMode < 1 || obj.recMode > 12) {
			return null;
		}
		obj.strDataline1 = field[3];
		obj.strDataline2 = field[4];
		obj.strDataline3 = field[5];
		obj.strDataline4 = field[6];
		return obj;
	}

	/**
	 * The record of the measurement this frame finishes after the frame last, or null when it
	 * finishes none.
	 */
	public String getRecData(iLDMObj last) {
		if (last == null || !isPending(last.strDataline4) || isPending(strDataline4) || strDataline4.equals("")) {
			return null;
		}
		switch (recMode) {
		case 3:
			return strDataline2 + ";" + strDataline1 + ";" + strDataline4;
		case 4:
			return strDataline1 + ";" + strDataline2 + ";" + strDataline3 + ";" + strDataline4;
		default:
			return strDataline4;
		}
	}

	/** A "-" after the first character marks a pending value; a leading one is a sign. */
	private static boolean isPending(String line) {
		// "-1.5m" has its last '-' at index 0, so it counts as a value. "0.---m" and "-0.--m"
		// count as pending. An empty line gives -1 and is not pending.
		return line.lastIndexOf('-') > 0;
	}
}
