package com.melvetia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.melvetia.bean.BaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The reply check every screen runs on a server reply. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	public static class ReplyActivity extends BaseActivity {
	}

	private static BaseResponse reply(String code) {
		return new Gson().fromJson("{\"code\":\"" + code + "\"}", BaseResponse.class);
	}

	@Test
	public void replyCheckFailsOnMissingOrNonOkReplyAndSendsF0019ToLogin() {
		ReplyActivity activity = Robolectric.buildActivity(ReplyActivity.class).setup().get();
		ShadowActivity shadow = Shadows.shadowOf(activity);

		assertTrue(activity.isResponseError(null));
		assertFalse(activity.isResponseError(reply("ok")));
		assertNull(shadow.getNextStartedActivity());

		assertTrue(activity.isResponseError(reply("F0019")));
		assertEquals("com.melvetia.fiiapp.LoginActivity",
				shadow.getNextStartedActivity().getComponent().getClassName());

		assertTrue(activity.isResponseError(reply("F0005")));
		assertNull(shadow.getNextStartedActivity());
		assertEquals("Request failed (F0005)", ShadowToast.getTextOfLatestToast());
	}
}
