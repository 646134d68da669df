package com.norribex.client.Meterbox.Protocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class iLDMObjTest {

	static iLDMObj frame(int mode, String l1, String l2, String l3, String l4) {
		return iLDMObj.parse("$ILDM,2," + mode + "," + l1 + "," + l2 + "," + l3 + "," + l4);
	}

	@Test
	public void readsTheFieldsOfAFrame() {
		iLDMObj obj = iLDMObj.parse("$ILDM,4,3,2.000m,0.---m,,0.---m\u00b2");
		assertEquals(4, obj.getMeasureLocation());
		assertEquals(3, obj.getRecMode());
		assertEquals("2.000m", obj.getStrDataline1());
		assertEquals("0.---m", obj.getStrDataline2());
		assertEquals("", obj.getStrDataline3());
		assertEquals("0.---m\u00b2", obj.getStrDataline4());
	}

	@Test
	public void aMeasurementFinishesWhenLine4TurnsFromPendingToAValue() {
		iLDMObj pending = frame(2, "", "", "", "0.---m");
		iLDMObj done = frame(2, "", "", "", "1.234m");
		assertNull(done.getRecData(null));
		assertNull(pending.getRecData(done));
		assertNull(frame(2, "", "", "", "0.-m").getRecData(pending));
		assertEquals("1.234m", done.getRecData(pending));
		// Two finished frames in a row yield nothing, so each measurement is recorded once.
		assertNull(done.getRecData(done));
		// a leading "-" is a sign, not a pending value
		assertEquals("-0.500m", frame(10, "1.000m", "", "1.500m", "-0.500m").getRecData(pending));
		assertNull(frame(10, "", "", "", "-0.500m").getRecData(frame(10, "", "", "", "-0.200m")));
		assertEquals("12.5\u00b0", frame(8, "2.000m", "", "", "12.5\u00b0").getRecData(frame(8, "0.---m", "", "", "--.-\u00b0")));
	}

	@Test
	public void eachRecordModeLeavesItsRecord() {
		iLDMObj pending = frame(3, "2.000m", "3.000m", "", "0.---m");
		assertEquals("3.000m;2.000m;6.000m\u00b2", frame(3, "2.000m", "3.000m", "", "6.000m\u00b2").getRecData(pending));
		assertEquals("2.000m;3.000m;1.000m;6.000m\u00b3", frame(4, "2.000m", "3.000m", "1.000m", "6.000m\u00b3").getRecData(pending));
		for (int mode : new int[] { 1, 2, 5, 6, 7, 8, 9, 10, 11, 12 }) {
			assertEquals("mode " + mode, "4.000m", frame(mode, "1.000m", "2.000m", "3.000m", "4.000m").getRecData(pending));
		}
	}

	@Test
	public void aMalformedFrameIsNoFrame() {
		// Null for empty text, another tag, no '$', too few fields, too many fields (a comma
		// inside a value), a non-numeric location, location 0 or 5, and mode 0 or 13.
		assertNull(iLDMObj.parse(""));
		assertNull(iLDMObj.parse("$MODE,Single"));
		assertNull(iLDMObj.parse("ILDM,2,2,,,,1.000m"));
		assertNull(iLDMObj.parse("$ILDM,2,2,,,1.000m"));
		assertNull(iLDMObj.parse("$ILDM,2,2,,,,1,000m"));
		assertNull(iLDMObj.parse("$ILDM,x,2,,,,1.000m"));
		assertNull(iLDMObj.parse("$ILDM,0,2,,,,1.000m"));
		assertNull(iLDMObj.parse("$ILDM,5,2,,,,1.000m"));
		assertNull(iLDMObj.parse("$ILDM,2,0,,,,1.000m"));
		assertNull(iLDMObj.parse("$ILDM,2,13,,,,1.000m"));
	}
}
