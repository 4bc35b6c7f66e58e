/*
 * Tests the main screen's bottom tabs: which fragment each shows with and without a token, the red
 * and gray label colours, the first back press, and the chat hooks gated by
 * DemoDataConstance.isShowCustom. The tab helper clicks, runs the main looper, and then either
 * reports that the login screen was started or checks the highlight and returns the single visible
 * fragment.
 */
package com.zalvavex.scooter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.yuntongxun.kitsdk.ECDeviceKit;
import com.zalvavex.scooter.activity.LoginActivity;
import com.zalvavex.scooter.activity.MainActivity_New;
import com.zalvavex.scooter.core.DemoDataConstance;
import com.zalvavex.scooter.db.PreferenceUtil;
import com.zalvavex.scooter.fragment.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	/** Clicks a tab; returns the fragment shown, or null when another screen was started. */
	private static Fragment tab(MainActivity_New main, int tab, int text) {
		main.findViewById(tab).performClick();
		// Runs the click handler and the fragment transaction before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(main).getNextStartedActivity();
		// A tab that needs login starts LoginActivity instead of switching fragments, and gives
		// null.
		if (started != null) {
			assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
			return null;
		}
		assertEquals(main.getColor(R.color.bootom_red), ((TextView) main.findViewById(text)).getCurrentTextColor());
		Fragment shown = null;
		// Exactly one fragment may be visible; a second one fails assertNull, and none gives null,
		// so the caller's instanceof check then fails.
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertNull(shown);
				shown = f;
			}
		}
		return shown;
	}

	@Test
	public void tabsWithoutToken() {
		ActivityController<MainActivity_New> controller = AppHost.launch();
		MainActivity_New main = controller.get();
		// Without a token the position and message tabs both ask for login, while Mine and Home
		// switch.
		assertNull(tab(main, R.id.position_layout, R.id.position_text));
		assertNull(tab(main, R.id.message_layout, R.id.message_text));
		assertTrue(tab(main, R.id.mine_layout, R.id.mine_text) instanceof MineFragment);
		assertTrue(tab(main, R.id.home_layout, R.id.home_text) instanceof HomeFragment);
		// logged in on the login screen, then back here
		PreferenceUtil.setString(main, "key_token", "t1");
		// The activity notices the new token only after a pause and resume, as when returning from
		// the login screen.
		controller.pause().resume();
		assertTrue(tab(main, R.id.position_layout, R.id.position_text) instanceof PositionGoogleFragment);
	}

	@Test
	public void tabsWithToken() {
		PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "key_token", "t1");
		MainActivity_New main = AppHost.launch().get();
		assertTrue(tab(main, R.id.position_layout, R.id.position_text) instanceof PositionGoogleFragment);
		assertTrue(tab(main, R.id.message_layout, R.id.message_text) instanceof ChatRoomFragment);
		// After switching to the message tab, the previous tab's label falls back to gray.
		assertEquals(main.getColor(R.color.bootom_gray),
				((TextView) main.findViewById(R.id.position_text)).getCurrentTextColor());
	}

	@Test
	public void firstBackPressToasts() {
		MainActivity_New main = AppHost.launch().get();
		// A single back press only toasts; the activity keeps running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void chatHooksToastWhileShowCustom() {
		// While isShowCustom is true, each hook returns true and shows its own toast.
		assertTrue(ECDeviceKit.clickPortrait(null));
		assertEquals("Message clicked", ShadowToast.getTextOfLatestToast());
		assertTrue(ECDeviceKit.clickChatRightBar("13900139000"));
		assertEquals("Chat button clicked", ShadowToast.getTextOfLatestToast());
		assertTrue(ECDeviceKit.clickConversationListRightBar());
		assertEquals("Conversation list button clicked", ShadowToast.getTextOfLatestToast());
		// With the flag off, no hook handles the click and no new toast appears, so the count
		// stays at 3.
		DemoDataConstance.isShowCustom = false;
		try {
			assertFalse(ECDeviceKit.clickPortrait(null) || ECDeviceKit.clickChatRightBar("13900139000")
					|| ECDeviceKit.clickConversationListRightBar());
			assertEquals(3, ShadowToast.shownToastCount());
		} finally {
			// Restored because the flag is static and later tests expect it on.
			DemoDataConstance.isShowCustom = true;
		}
	}
}
