/*
 * Runs the whole EditBitmapActivity as a user would. Each test starts it from a blank
 * CameraPreview.CamreaImage, finds its DrawImageView, and works the toolbar buttons, the data
 * button row, the dialogs and touches on the view. Several statics outlive a single activity:
 * GetCorrectRecData's stored meter values, CameraPreview.CamreaImage, MeterboxiLDMMainActivity.db
 * and OpenActivity.list. For that reason open clears the values, and each test sets the other
 * statics before use. The helpers idle the main looper after each step so posted work runs.
 * Presses on the view only hit objects after draw has rendered the window, and pause keeps
 * successive taps from merging into a double tap.
 */
package com.norribex.client.Meterbox.iLDM.EditImage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.norribex.client.Meterbox.iLDM.CameraKit.*;
import com.norribex.client.Meterbox.iLDM.MeterboxiLDMMainActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.open.*;
import com.norribex.meterbox.ildm.sqlite.*;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

/**
 * The editor as Robolectric lays it out, full screen, its view 320x470: the dimension tool's line
 * runs (60,235)-(260,235), its angle A(260,82) B(60,235) C(260,235), its area (100..300, 400..600)
 * and its volume has its front face on (100..300, 300..400).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditBitmapActivityTest {
	private EditBitmapActivity a;
	private DrawImageView v;

	@Before
	public void open() {
		// Values left by an earlier test would otherwise become data buttons; with none stored,
		// the row holds sample values.
		GetCorrectRecData.clear();
		start();
	}

	private void start() {
		// The activity takes its image from this static while it starts, so the static must be set
		// before the activity is built.
		CameraPreview.CamreaImage = Bitmap.createBitmap(320, 414, Bitmap.Config.ARGB_8888);
		a = Robolectric.buildActivity(EditBitmapActivity.class).setup().get();
		// Work posted during setup runs first, so the view and its objects are in place when
		// looked up.
		idle();
		v = (DrawImageView) a.findViewById(R.id.drawimageview);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View find(int id) {
		return a.findViewById(id);
	}

	private void click(int id) {
		find(id).performClick();
		idle();
	}

	private void add(int kind) {
		// A long press opens the tools panel; choosing a kind and then clicking the dimension
		// button adds one object of that kind.
		find(R.id.top_tb_dimension).performLongClick();
		assertEquals(View.VISIBLE, find(R.id.DrawToolsLayout).getVisibility());
		click(kind);
		click(R.id.top_tb_dimension);
	}

	/** The device draws the screen; the objects' hit areas are set while drawing. */
	private void draw() {
		View decor = a.getWindow().getDecorView();
		// The whole window is drawn, not just the view, so every visible object gets its hit area.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Touches the view, or the screen when target is null. */
	private void touch(View target, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		if (target == null) {
			// Through the activity, the window routes the event to whatever view lies under the
			// point; this is needed when a finger starts on a data button and ends on the view.
			a.dispatchTouchEvent(e);
		} else {
			target.dispatchTouchEvent(e);
		}
		idle();
	}

	private void drag(int x1, int y1, int x2, int y2) {
		touch(v, MotionEvent.ACTION_DOWN, x1, y1);
		touch(v, MotionEvent.ACTION_MOVE, x2, y2);
		touch(v, MotionEvent.ACTION_UP, x2, y2);
		// Drawing again moves the hit areas to the objects' new places before the next press.
		draw();
		pause();
	}

	private void tap(int x, int y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** Waits out the view's double-tap time, so the next press is a new one. */
	private void pause() {
		try {
			Thread.sleep(250);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	/** Drags data button i up out of its row and lets go over (x, y) of the view, as a finger on the screen. */
	private void drop(int i, int x, int y) {
		// The array first holds the button's screen position and is then reused for the view's.
		int[] at = new int[2];
		((ViewGroup) find(R.id.meterdata_button_ll)).getChildAt(i).getLocationOnScreen(at);
		// The press starts 5 px inside the button's corner, and the move goes 30 px above it,
		// which lifts the button out of the row.
		touch(null, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
		touch(null, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] - 30);
		v.getLocationOnScreen(at);
		// Let go at once: moving across the row first would scroll it.
		touch(null, MotionEvent.ACTION_UP, at[0] + x, at[1] + y);
	}

	private String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	private void writeMemo(String memo) {
		click(R.id.editBitmap_Memo);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editbitmap_dialog_textview)).setText(memo);
		// The length label counts the typed characters, so "kitchen" shows "7".
		assertEquals("" + memo.length(), text(d.findViewById(R.id.editbitmap_dialog_textviewLength)));
		d.findViewById(R.id.editbitmap_dialog_close).performClick();
		assertEquals(View.VISIBLE, find(R.id.editBitmap_MemoOk).getVisibility());
	}

	private void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void drawsMovesLocksAnnotatesAndErases() {
		click(R.id.top_tb_dimension);
		// A click without a long press adds a line at the default place (60,235)-(260,235).
		DrawLineObject line = (DrawLineObject) v.getLastObject();
		draw();
		// A press at the middle drags the whole line up 50 px, so the start goes from (60,235) to
		// (60,185).
		drag(160, 235, 160, 185);
		assertEquals(new Point(60, 185), line.getStartPoint());
		// (260,185) is now the end handle, so only the end moves.
		drag(260, 185, 290, 120);
		assertEquals(new Point(290, 120), line.getEndPoint());

		// Two quick taps on a handle lock the line; the drag that follows leaves it in place.
		tap(60, 185);
		tap(60, 185);
		assertTrue(line.getLock());
		// Without the pause, the next tap would join the previous two.
		pause();
		drag(60, 185, 20, 20);
		assertEquals(new Point(60, 185), line.getStartPoint());
		tap(60, 185);
		tap(60, 185);
		assertFalse(line.getLock());
		pause();

		// A single tap, once the double-tap time has passed, opens the annotate dialog for the
		// line.
		tap(60, 185);
		pause();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.annotate_edit1)).setText("Wall");
		((EditText) d.findViewById(R.id.annotate_edit2)).setText("2.50m");
		((EditText) d.findViewById(R.id.annotate_edit4)).setText("north side");
		d.findViewById(R.id.annotate_close).performClick();
		assertEquals("Wall", line.getName());
		assertEquals("2.50m", line.getMarklable());
		assertEquals("north side", line.getRemark());

		add(R.id.top_tb_Area);
		assertTrue(v.getLastObject() instanceof DrawAreaObject);
		add(R.id.top_tb_Volume);
		assertTrue(v.getLastObject() instanceof DrawVolumeObject);
		add(R.id.top_tb_Angle);
		assertTrue(v.getLastObject() instanceof DrawAngleObject);
		// The first rubber removes one object, 4 to 3, and undo and redo take that step back and
		// forth. The second rubber asks first, and yes clears every object.
		click(R.id.bottom_tb_rubber);
		assertEquals(3, v.getDrawObjectLength());
		click(R.id.bottom_tb_undo);
		assertEquals(4, v.getDrawObjectLength());
		click(R.id.bottom_tb_redo);
		assertEquals(3, v.getDrawObjectLength());
		click(R.id.bottom_tb_rubber);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, v.getDrawObjectLength());

		// In line mode a drag draws a new line from the press point to the lift point.
		add(R.id.top_tb_Linemode);
		drag(20, 60, 200, 90);
		// It is the only object after the clear, so the first one is the drawn line.
		DrawLineObject drawn = (DrawLineObject) v.getAllData().iterator().next();
		assertEquals(new Point(20, 60), drawn.getStartPoint());
		assertEquals(new Point(200, 90), drawn.getEndPoint());
	}

	@Test
	public void meterValuesBecomeLabels() {
		// Sample values until the meter has sent some.
		assertEquals("-0.01°", text(((ViewGroup) find(R.id.meterdata_button_ll)).getChildAt(3)));
		// Parts are separated by ';': a line value has one part, an area three, a volume four, and
		// an angle ends in "°".
		for (String d : new String[] { "1.234m", "2.000m;3.000m;6.000m²", "1.000m;2.000m;3.000m;6.000m³", "45.0°" }) {
			GetCorrectRecData.AddRecData(d);
		}
		// The restart makes the activity read the four stored values; each part of a value gets
		// its own line on its button.
		start();
		ViewGroup row = (ViewGroup) find(R.id.meterdata_button_ll);
		assertEquals(4, row.getChildCount());
		assertEquals("2.000m\n3.000m\n6.000m²", text(row.getChildAt(1)));

		// Auto dimension: a labelled line for each value but the angle, and back.
		click(R.id.top_tb_memo);
		assertEquals(3, v.getDrawObjectLength());
		draw();
		tap(80, 103);
		pause();
		// The tapped line shows its label as "Length:" followed by the value.
		assertEquals("Length:1.234m", text(find(R.id.editBitmap_showtextview)));
		ShadowDialog.getLatestDialog().findViewById(R.id.annotate_close).performClick();
		click(R.id.top_tb_memo);
		// Turning auto dimension off removes its lines and leaves the first data button visible
		// for the drops below.
		assertEquals(0, v.getDrawObjectLength());
		assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());

		add(R.id.top_tb_Line);
		DrawLineObject line = (DrawLineObject) v.getLastObject();
		draw();
		// Let go over the line's end.
		drop(0, 260, 235);
		assertEquals("1.234m", line.getMarklable());
		// Adds an area, then a volume, then an angle, after the line already present.
		for (int kind : new int[] { R.id.top_tb_Area, R.id.top_tb_Volume, R.id.top_tb_Angle }) {
			add(kind);
		}
		draw();
		// (200,405) is inside the area (400..600), (200,350) is on the volume's front face
		// (300..400), and (230,120) is near the angle; each object takes the value that fits it,
		// so four values end up in the data list.
		drop(1, 200, 405);
		drop(2, 200, 350);
		drop(3, 230, 120);
		// Each kind took the value that fits it: one part, three, four, and the one with "°".
		assertEquals(4, v.getDataList().size());
		// The hide button toggles the top toolbar off and back on.
		click(R.id.btn_hidden);
		assertEquals(View.GONE, find(R.id.top_toolbar_ll).getVisibility());
		click(R.id.btn_hidden);
		assertEquals(View.VISIBLE, find(R.id.top_toolbar_ll).getVisibility());
		writeMemo("check door");
	}

	@Test
	public void savesIntoTheGalleryAndAsksOnBack() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil prefs = new SharedPreferencesUtil(c, "Meterbox_default");
		prefs.put("ImageWidth", "60");
		prefs.put("ImageHeight", "72");
		// The same helper is put where the activity reads it and is kept here for the checks.
		MeterboxDBHelper db = MeterboxiLDMMainActivity.db = new MeterboxDBHelper(c);
		OpenActivity.list = new ArrayList<DistanceImage>();
		LogInfo earlier = new LogInfo();
		// The earlier record has group 4; the new save is expected to get one more, 5.
		earlier.setGroupNum(4);
		DistanceImage picture = new DistanceImage();
		picture.setImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		db.insert(earlier, picture);

		click(R.id.top_tb_dimension);
		draw();
		// The first sample value, "-0.01m", is dropped 8 px below the line's middle at y=235 and
		// sticks to the line.
		drop(0, 160, 243);
		writeMemo("kitchen");
		click(R.id.bottom_tb_save);
		// The save completes while the progress bar is showing; the loop checks up to 500 times at
		// 10 ms each, about 5 s, then the checks run regardless.
		for (int i = 0; i < 500 && find(R.id.Save_progressBar).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			idle();
		}
		List<DistanceImage> saved = db.selectAllDistanceImage(null);
		assertEquals(2, saved.size());
		// Row 1 is the new picture, since the earlier one was inserted first. Its points are
		// joined as "Point(x, y)/" with a trailing slash.
		assertEquals("Point(60, 235)/Point(260, 235)/", saved.get(1).getDrawPoints());
		assertEquals("-0.01m/", saved.get(1).getDataPoint());
		LogInfo log = db.selectLogInfo(saved.get(1).getUuid());
		assertEquals("kitchen", log.getRemarks());
		assertEquals(5, log.getGroupNum());
		OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
		// The gallery lists both saved pictures.
		assertEquals(2, ((GridView) open.findViewById(R.id.photo_grid)).getAdapter().getCount());

		// The back key asks first too, and the editor stays open until the answer.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.dismiss();
		// The top back button asks the same question; the neutral answer closes the editor.
		click(R.id.top_tb_back);
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(a.isFinishing());
	}

	private SharePicPopupWindowForEdit export(int button) {
		click(R.id.bottom_tb_export);
		// Export starts the share popup, and the test builds that popup from the same intent.
		Intent intent = shadowOf(a).getNextStartedActivity();
		SharePicPopupWindowForEdit w = Robolectric.buildActivity(SharePicPopupWindowForEdit.class, intent).setup().get();
		w.findViewById(button).performClick();
		// Every choice in the popup closes it.
		assertTrue(w.isFinishing());
		return w;
	}

	@Test
	public void exportsCsvSharesMailsAndSaves() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GetCorrectRecData.AddRecData("1.234m");
		GetCorrectRecData.AddRecData("2.000m;3.000m;6.000m²");
		click(R.id.top_tb_dimension);

		// Sharing first: the Images folder does not exist yet.
		File images = new File(Environment.getExternalStorageDirectory(), "Meterbox/iLDM/Images");
		Intent send = shadowOf(export(R.id.open_tencent_btn_photo)).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		File shared = new File(images, "MeterboxiLDM.jpg");
		// The shared image is given as a file URI to the path under the Images folder.
		assertEquals(Uri.parse("file://" + shared.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(shared.length() > 0);
		Intent mail = shadowOf(export(R.id.open_email_btn_photo)).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Meterbox iLDM", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Removing the shared image leaves only the CSV in the folder, so the listing below
		// expects a single file.
		shared.delete();

		export(R.id.open_albums_btn_exprot);
		File[] csv = images.listFiles();
		assertEquals(1, csv.length);
		// Rows are numbered from 1, a value's parts are separated by commas, and each row ends in
		// CRLF.
		assertEquals("1,1.234m\r\n2,2.000m,3.000m,6.000m²\r\n", new String(Files.readAllBytes(csv[0].toPath()), "UTF-8"));

		// With no storage mounted the album save writes nothing and still closes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		export(R.id.open_albums_btn_photo);
		assertEquals(a.getString(R.string.share_info_save_failed), ShadowToast.getTextOfLatestToast());
		// The big export image is recycled even when saving fails.
		assertTrue(SharePicPopupWindowForEdit.big_Img.isRecycled());
	}
}
