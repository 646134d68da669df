/*
 * Tests password recovery on UserForgetPassActivity. An empty name is refused by toast, and no
 * dialog follows. A registered name sends one message to its e-mail and shows the success dialog.
 * An unknown name shows the fail dialog and sends nothing. recover builds a new screen each time
 * and returns the latest dialog text, which is null when no dialog was shown.
 */
package com.norribex.meterbox.ildm.user;

import static com.norribex.meterbox.cloud.CloudRule.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.cloud.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserForgetPassActivityTest {
	@Rule
	public CloudRule cloud = new CloudRule();

	private UserForgetPassActivity activity;

	private String recover(String name) {
		activity = Robolectric.setupActivity(UserForgetPassActivity.class);
		submit(name);
		idle();
		return dialog();
	}

	private void submit(String name) {
		((EditText) activity.findViewById(R.id.user_forget_name_edit)).setText(name);
		activity.findViewById(R.id.user_forget_button).performClick();
	}

	@Test
	public void emptyNameIsRefusedKnownNameRecoveredUnknownOneFails() {
		assertNull(recover(""));
		assertEquals(text(R.string.user_account_null), toast());
		cloud.register("anna", "secret1", "anna@example.com");
		assertEquals(text(R.string.user_forget_success), recover("anna"));
		// Each outbox entry is an array whose first element is the recipient address.
		assertEquals("anna@example.com", cloud.server.getOutbox().get(0)[0]);
		assertEquals(text(R.string.user_forget_fail), recover("bob"));
		// There is still one message, so bob's failed recovery sent none.
		assertEquals(1, cloud.server.getOutbox().size());
	}

	@Test
	public void aCancelledRecoveryLeavesTheNextOneWorkingAndNoProgressThreadRuns() throws Exception {
		cloud.register("anna", "secret1", "anna@example.com");
		activity = Robolectric.setupActivity(UserForgetPassActivity.class);
		UserActivityTest.cancelled(() -> submit("anna"));
		// The same activity is used again, so a cancelled task must not leave the screen unusable.
		submit("anna");
		idle();
		assertEquals(text(R.string.user_forget_success), dialog());
		assertFalse(UserActivityTest.progressRuns(UserForgetPassActivity.class));
	}
}
