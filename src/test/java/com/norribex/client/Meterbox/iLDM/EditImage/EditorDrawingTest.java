package com.norribex.client.Meterbox.iLDM.EditImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Editor drawing: add each kind, move, drag a vertex, lock, annotate, undo/redo, erase, line mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorDrawingTest {

	@Test
	public void drawsMovesLocksAnnotatesAndErases() {
		Editor e = new Editor();
		DrawImageView v = e.view;
		e.click(R.id.top_tb_dimension);
		DrawLineObject line = (DrawLineObject) v.getLastObject();
		assertEquals(new Point(60, 207), line.getStartPoint());
		e.draw();

		e.drag(160, 207, 160, 157);
		assertEquals(new Point(60, 157), line.getStartPoint());
		assertEquals(new Point(260, 157), line.getEndPoint());
		e.drag(260, 157, 290, 120);
		assertEquals(new Point(290, 120), line.getEndPoint());

		e.tap(60, 157);
		e.tap(60, 157);
		assertTrue(line.getLock());
		e.pause();
		e.drag(60, 157, 20, 20);
		assertEquals(new Point(60, 157), line.getStartPoint());
		e.tap(60, 157);
		e.tap(60, 157);
		assertFalse(line.getLock());
		e.pause();

		e.tap(60, 157);
		e.pause();
		Dialog annotate = ShadowDialog.getLatestDialog();
		assertTrue(annotate.isShowing());
		((EditText) annotate.findViewById(R.id.annotate_edit1)).setText("Wall");
		((EditText) annotate.findViewById(R.id.annotate_edit2)).setText("2.50m");
		((EditText) annotate.findViewById(R.id.annotate_edit4)).setText("north side");
		annotate.findViewById(R.id.annotate_close).performClick();
		assertEquals("Wall", line.getName());
		assertEquals("2.50m", line.getMarklable());
		assertEquals("north side", line.getRemark());

		// A long press opens the kinds; the one picked is what the tool adds.
		int[] kinds = { R.id.top_tb_Area, R.id.top_tb_Volume, R.id.top_tb_Angle };
		Class<?>[] classes = { DrawAreaObject.class, DrawVolumeObject.class, DrawAngleObject.class };
		for (int i = 0; i < kinds.length; i++) {
			e.find(R.id.top_tb_dimension).performLongClick();
			assertEquals(View.VISIBLE, e.find(R.id.DrawToolsLayout).getVisibility());
			e.click(kinds[i]);
			e.click(R.id.top_tb_dimension);
			assertEquals(classes[i], v.getLastObject().getClass());
		}
		assertEquals(4, v.getDrawObjectLength());

		e.click(R.id.bottom_tb_rubber);
		assertEquals(3, v.getDrawObjectLength());
		e.click(R.id.bottom_tb_undo);
		assertEquals(4, v.getDrawObjectLength());
		e.click(R.id.bottom_tb_redo);
		assertEquals(3, v.getDrawObjectLength());
		e.click(R.id.bottom_tb_rubber);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Editor.idle();
		assertEquals(0, v.getDrawObjectLength());

		e.find(R.id.top_tb_dimension).performLongClick();
		e.click(R.id.top_tb_Linemode);
		e.drag(20, 60, 200, 90);
		DrawLineObject drawn = (DrawLineObject) v.getAllData().iterator().next();
		assertEquals(new Point(20, 60), drawn.getStartPoint());
		assertEquals(new Point(200, 90), drawn.getEndPoint());
	}
}
