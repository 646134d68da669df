/*
 * Checks that GetCorrectRecData keeps one static list, which adding grows and clear empties in
 * place.
 */
package com.norribex.client.Meterbox.iLDM.CameraKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;

public class GetCorrectRecDataTest {

	@Test
	public void theListGrowsAndIsClearedInPlace() {
		// Cleared first, because the static list keeps records from earlier tests in the same run.
		GetCorrectRecData.clear();
		List<String> kept = GetCorrectRecData.Gettotaldatalist();
		GetCorrectRecData.AddRecData("1.000m");
		GetCorrectRecData.AddRecData("2.000m;3.000m;6.000m\u00b2");
		assertSame(kept, GetCorrectRecData.Gettotaldatalist());
		assertEquals(2, kept.size());
		GetCorrectRecData.clear();
		assertEquals(0, kept.size());
	}

}
