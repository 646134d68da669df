package com.norribex.client.Meterbox.iLDM.EditImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.client.Meterbox.iLDM.CEMMeter.ConnectThread;
import com.norribex.client.Meterbox.iLDM.CameraKit.GetCorrectRecData;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Editor data: meter values as buttons, dropped as labels, auto lines, hiding, the memo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorDataTest {

	@Test
	public void meterValuesLabelObjects() {
		GetCorrectRecData.clear();
		Editor e = new Editor();
		DrawImageView v = e.view;
		LinearLayout row = (LinearLayout) e.find(R.id.meterdata_button_ll);
		assertEquals("-0.01°", ((Button) row.getChildAt(3)).getText().toString());

		String[] data = { "1.234m", "2.000m;3.000m;6.000m²", "1.000m;2.000m;3.000m;6.000m³", "45.0°" };
		for (String d : data) {
			GetCorrectRecData.AddRecData(d);
		}
		e.a.sendBroadcast(new Intent(ConnectThread.iLDMupdataAction));
		Editor.idle();
		assertEquals(4, row.getChildCount());
		assertEquals("2.000m\n3.000m\n6.000m²", ((Button) row.getChildAt(1)).getText().toString());

		// Auto dimension: a labelled line for each value but the angle, and back.
		e.click(R.id.top_tb_memo);
		assertEquals(3, v.getDrawObjectLength());
		assertEquals(View.GONE, row.getChildAt(0).getVisibility());
		e.draw();
		e.tap(80, 103);
		e.pause();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Length:1.234m", ((TextView) e.find(R.id.editBitmap_showtextview)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.annotate_close).performClick();
		e.click(R.id.top_tb_memo);
		assertEquals(0, v.getDrawObjectLength());
		assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());

		int[] kinds = { R.id.top_tb_Line, R.id.top_tb_Area, R.id.top_tb_Volume, R.id.top_tb_Angle };
		for (int kind : kinds) {
			e.click(kind);
			e.click(R.id.top_tb_dimension);
		}
		e.draw();
		e.dropData(0, 160, 215);
		e.dropData(1, 200, 405);
		e.dropData(2, 200, 350);
		e.dropData(3, 230, 120);
		for (DrawObject o : v.getAllData()) {
			assertTrue(o.isShowLable());
			assertEquals(View.GONE, o.getView().getVisibility());
			if (o instanceof DrawLineObject) {
				assertEquals("1.234m", ((DrawLineObject) o).getMarklable());
			} else if (o instanceof DrawAreaObject) {
				assertEquals("6.000m²", ((DrawAreaObject) o).getMarklableArea());
			} else if (o instanceof DrawVolumeObject) {
				assertEquals("6.000m³", ((DrawVolumeObject) o).getMarklableVolume());
			} else {
				assertEquals("45.0°", ((DrawAngleObject) o).getMarklableAngle());
			}
		}

		e.click(R.id.btn_hidden);
		assertEquals(View.GONE, e.find(R.id.top_toolbar_ll).getVisibility());
		assertEquals(View.INVISIBLE, e.find(R.id.bottom_toolbar_ll).getVisibility());
		e.click(R.id.btn_hidden);
		assertEquals(View.VISIBLE, e.find(R.id.top_toolbar_ll).getVisibility());

		e.click(R.id.editBitmap_Memo);
		Dialog memo = ShadowDialog.getLatestDialog();
		((EditText) memo.findViewById(R.id.editbitmap_dialog_textview)).setText("check door");
		assertEquals("10", ((TextView) memo.findViewById(R.id.editbitmap_dialog_textviewLength)).getText().toString());
		memo.findViewById(R.id.editbitmap_dialog_close).performClick();
		assertEquals(View.VISIBLE, e.find(R.id.editBitmap_MemoOk).getVisibility());
	}
}
