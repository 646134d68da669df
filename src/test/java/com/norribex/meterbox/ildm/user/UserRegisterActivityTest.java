/*
 * Tests UserRegisterActivity's form. Each bad field gives its own toast, and a missing network
 * gives a dialog. Valid forms register the user on the CloudRule server. A name already taken is
 * reported by the check that runs when focus leaves the name field, and also by the server. The
 * agreement and policy links open DisplayHtmlActivity on their bundled asset pages. register fills
 * name, password, confirmation and e-mail in that order, taps register and idles.
 */
package com.norribex.meterbox.ildm.user;

import static com.norribex.meterbox.cloud.CloudRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.cloud.CloudRule;
import com.norribex.meterbox.ildm.network.impl.UserManagerImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {
	@Rule
	public CloudRule cloud = new CloudRule();

	private UserRegisterActivity activity = Robolectric.setupActivity(UserRegisterActivity.class);

	private void register(String... fields) {
		int[] ids = { R.id.user_register_name_edit, R.id.user_register_pass_edit,
				R.id.user_register_confirm_edit, R.id.user_register_email_edit };
		for (int i = 0; i < 4; i++)
			((EditText) activity.findViewById(ids[i])).setText(fields[i]);
		activity.findViewById(R.id.user_register_button).performClick();
		idle();
	}

	@Test
	public void validFormRegistersOnTheServer() {
		// A one-letter local part and a leading digit must also pass the e-mail format check.
		String[] emails = { "anna@example.com", "j@example.com", "7bob@x.com" };
		for (int i = 0; i < emails.length; i++) {
			activity = Robolectric.setupActivity(UserRegisterActivity.class);
			register("user" + i, "secret1", "secret1", emails[i]);
			assertEquals(text(R.string.user_register_success), dialog());
			// Logging in through UserManagerImpl with the new name and password returns 1, which
			// shows the account reached the server.
			assertEquals(1, new UserManagerImpl().userLogin("PLD_USER_0100", "user" + i, "secret1")
					.getReturnParams());
		}
	}

	@Test
	public void aCancelledRegistrationLeavesTheNextOneWorkingAndNoProgressThreadRuns() throws Exception {
		UserActivityTest.cancelled(() -> register("anna", "secret1", "secret1", "anna@example.com"));
		register("bob", "secret1", "secret1", "bob@example.com");
		assertEquals(text(R.string.user_register_success), dialog());
		assertFalse(UserActivityTest.progressRuns(UserRegisterActivity.class));
	}

	@Test
	public void eachCheckGivesItsMessage() {
		// cases[i] pairs with messages[i]: an empty name, an empty password, a five-character
		// password, a confirmation that differs, an empty e-mail, and "anna@b".
		String[][] cases = { { "", "secret1", "secret1", "a@b.com" }, { "anna", "", "", "a@b.com" },
				{ "anna", "12345", "12345", "a@b.com" }, { "anna", "secret1", "secret2", "a@b.com" },
				{ "anna", "secret1", "secret1", "" }, { "anna", "secret1", "secret1", "anna@b" } };
		int[] messages = { R.string.user_account_null, R.string.user_password_null,
				R.string.user_password_short, R.string.user_password_not_match,
				R.string.user_email_null, R.string.user_email_format_error };
		for (int i = 0; i < cases.length; i++) {
			register(cases[i]);
			assertEquals(text(messages[i]), toast());
		}
		// With no active network, an otherwise valid form gets the network_not_reachable dialog.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		register("anna", "secret1", "secret1", "anna@example.com");
		assertEquals(text(R.string.network_not_reachable), dialog());
	}

	@Test
	public void takenNameIsToldByTheFieldCheckAndByTheServer() {
		cloud.register("anna", "secret1", "anna@example.com");
		// Moving focus from the name field to the password field runs the name check, and idle()
		// lets its answer arrive. The later register is therefore refused by a toast.
		activity.findViewById(R.id.user_register_name_edit).requestFocus();
		((EditText) activity.findViewById(R.id.user_register_name_edit)).setText("anna");
		activity.findViewById(R.id.user_register_pass_edit).requestFocus();
		idle();
		register("anna", "secret2", "secret2", "other@example.com");
		assertEquals(text(R.string.user_name_exist), toast());

		// A new screen has no focus check behind it, so the same form reaches the server, which
		// answers with the user_name_exist dialog.
		activity = Robolectric.setupActivity(UserRegisterActivity.class);
		register("anna", "secret2", "secret2", "other@example.com");
		assertEquals(text(R.string.user_name_exist), dialog());
	}

	@Test
	public void agreementAndPolicyLinksOpenTheirPages() throws Exception {
		String[] pages = { "agreement.htm", "policy.htm" };
		int[] links = { R.id.user_agreement_button, R.id.user_policy_button };
		int[] titles = { R.string.user_agreement_title, R.string.user_policy_title };
		for (int i = 0; i < 2; i++) {
			// The links react to a touch-down, so a touch event is sent rather than a click.
			activity.findViewById(links[i]).dispatchTouchEvent(
					MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			DisplayHtmlActivity page = Robolectric.buildActivity(DisplayHtmlActivity.class,
					shadowOf(activity).getNextStartedActivity()).setup().get();
			assertEquals(text(titles[i]),
					((TextView) page.findViewById(R.id.user_display_title)).getText().toString());
			assertEquals("file:///android_asset/" + pages[i], shadowOf(
					(WebView) page.findViewById(R.id.user_display_html)).getLastLoadedUrl());
			// Beyond the URL, the asset itself must exist and be non-empty.
			assertTrue(page.getAssets().open(pages[i]).available() > 0);
		}
	}
}
