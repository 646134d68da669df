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

	private String recover(String name) {
		UserForgetPassActivity activity = Robolectric.setupActivity(UserForgetPassActivity.class);
		((EditText) activity.findViewById(R.id.user_forget_name_edit)).setText(name);
		activity.findViewById(R.id.user_forget_button).performClick();
		idle();
		return dialog();
	}

	@Test
	public void emptyNameIsRefusedKnownNameRecoveredUnknownOneFails() {
		assertNull(recover(""));
		assertEquals(text(R.string.user_account_null), toast());
		cloud.register("anna", "secret1", "anna@example.com");
		assertEquals(text(R.string.user_forget_success), recover("anna"));
		assertEquals("anna@example.com", cloud.server.getOutbox().get(0)[0]);
		assertEquals(text(R.string.user_forget_fail), recover("bob"));
		assertEquals(1, cloud.server.getOutbox().size());
	}
}
