/*
 * Robolectric tests of the account flows: password and WeChat login, locale-dependent register and
 * retrieve screens, the update dialog, the profile avatar, password change and ride history. Each
 * test gets its own account server from the @Before method, with the app's URLs pointed at it, and
 * stops it in the @After method. Clicks start HTTP requests whose answers arrive on the main
 * looper, so each test polls with AppHost.until until a screen finishes or a toast or dialog
 * appears. The tests use the server's fixed accounts, 13800138000/scooter123 and
 * 13900139000/hanmeimei, and its update and ride data.
 */
package com.zalvavex.scooter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavex.scooter.activity.*;
import com.zalvavex.scooter.config.GVariable;
import com.zalvavex.scooter.db.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import accountserver.AccountServer;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private AccountServer server;

	@Before
	public void start() throws Exception {
		// Must run before any activity is built, so the first request already goes to this test's
		// server.
		server = AppHost.startServer();
	}

	@After
	public void stop() {
		// Stopped after each test so the next test can start its own server.
		server.stop();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static boolean toast(String text) {
		// No toast since the last reset gives null, so this returns false.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Logs in on the login screen; returns it once the answer came. */
	private static LoginActivity login(String phone, String password) {
		// Cleared so that the wait below can't be met by a toast left over from an earlier login
		// in the same test.
		ShadowToast.reset();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_telephone, phone);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_btn).performClick();
		// A finishing login screen means success; any toast means a local or server error, so the
		// answer is in either way, within 5 s.
		assertTrue(AppHost.until(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 5000));
		return login;
	}

	@Test
	public void passwordLoginSavesTokenAndOpensMain() {
		LoginActivity login = login("13800138000", "scooter123");
		assertFalse(PreferenceUtil.getString(login, "key_token", "").isEmpty());
		AppHost.started(MainActivity_New.class, login);
		assertEquals("", PreferenceUtil.getString(login, "user_password", "")); // not remembered: not stored
		// With remembering on, the second login should store phone and password, and a freshly
		// created login screen should fill both fields.
		PreferenceUtil.setBoolean(login, "is_remember_password", true);
		login("13800138000", "scooter123");
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("13800138000", ((EditText) again.findViewById(R.id.login_telephone)).getText().toString());
		assertEquals("scooter123", ((EditText) again.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void loginErrorsToast() {
		// An empty phone number is refused with the R.string.activity_enternumber toast.
		LoginActivity login = login("", "x");
		assertTrue(toast(login.getString(R.string.activity_enternumber)));
		login("13800138000", "");
		assertTrue(toast(login.getString(R.string.activity_enterpassword)));
		// A wrong password passes the local checks, and the server's rejection text is then
		// awaited for up to 5 s.
		login = login("13800138000", "wrong");
		assertTrue(AppHost.until(() -> toast("Wrong phone number or password"), 5000));
		// A failed login leaves no token stored.
		assertTrue(PreferenceUtil.getString(login, "key_token", "").isEmpty());
	}

	@Test
	public void wechatLoginRegistersAndOpensMain() {
		// The profile the WeChat platform returns in this test; a first WeChat login registers the
		// account and then opens the main screen.
		HashMap<String, Object> profile = new HashMap<>();
		profile.put("openid", "wx-openid-1");
		profile.put("sex", "1");
		profile.put("headimgurl", "http://127.0.0.1/head.png");
		profile.put("nickname", "Wei");
		ShareSDK.setAccount(Wechat.NAME, profile);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.weixin_login_button).performClick();
		assertTrue(AppHost.until(login::isFinishing, 5000));
		// Cleared so that the account set above does not reach other tests.
		ShareSDK.setAccount(Wechat.NAME, null);
		assertFalse(PreferenceUtil.getString(login, "key_token", "").isEmpty());
		AppHost.started(MainActivity_New.class, login);
	}

	@Test
	public void forgotAndRegisterOpenByLocale() {
		// Under zh the forgot-password and register links start the Zh screens; the same links
		// under en start the En screens.
		RuntimeEnvironment.setQualifiers("zh");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.forgetpass_text).performClick();
		AppHost.started(RetrievePasswordZhActivity.class, login);
		login.findViewById(R.id.register_text).performClick();
		AppHost.started(RegisterZhActivity.class, login);
		RuntimeEnvironment.setQualifiers("en");
		login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.forgetpass_text).performClick();
		AppHost.started(RetrievePasswordEnActivity.class, login);
		login.findViewById(R.id.register_text).performClick();
		AppHost.started(RegisterEnActivity.class, login);
	}

	@Test
	public void updateDialogRecommendSkipsAndOpensDownload() {
		// Launching checks for updates against the server; the dialog appears once the answer
		// arrives.
		MainActivity_New main = AppHost.launch().get();
		assertTrue(AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 2: ride history and faster scooter connection.", shadowOf(dialog).getMessage().toString());
		// A recommended update can be skipped: the negative button is visible and the dialog is
		// cancelable.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
		assertTrue(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Gives the click handler 20 ms before the started intent is read.
		AppHost.run(20);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/scooter.apk", view.getDataString());
	}

	@Test
	public void updateDialogForceCannotSkip() {
		// an installed version older than the server's minimum
		String name = RuntimeEnvironment.getApplication().getPackageName();
		// Version code 0 puts the installed app below the server's minimum, so the dialog must
		// hide the skip button and refuse cancel.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).versionCode = 0;
		AppHost.launch();
		assertTrue(AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void avatarLoadsProfileWithTokenElseOpensLogin() {
		MainActivity_New main = AppHost.launch().get();
		// Without a token the avatar opens the login screen instead of loading a profile.
		main.findViewById(R.id.button_user_port).performClick();
		AppHost.started(LoginActivity.class, main);
		// Cleared so the wait below sees only a profile loaded after this login.
		GVariable.memberInfo = null;
		login("13900139000", "hanmeimei");
		ImageView avatar = AppHost.launch().get().findViewById(R.id.button_user_port);
		// Waits for both the profile and an avatar bitmap 32 pixels wide, the image served in this
		// test.
		assertTrue(AppHost.until(() -> GVariable.memberInfo != null && avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 32, 5000));
		assertEquals("Han Meimei", GVariable.memberInfo.getNick());
	}

	@Test
	public void modifyPasswordFromMineTab() {
		login("13800138000", "scooter123");
		MainActivity_New main = AppHost.launch().get();
		main.findViewById(R.id.mine_layout).performClick();
		// Gives the Mine tab's fragment 100 ms to appear before its view is clicked.
		AppHost.run(100);
		main.findViewById(R.id.text_modify_password).performClick();
		ModifyPasswordActivity modify = AppHost.started(ModifyPasswordActivity.class, main);
		type(modify, R.id.old_password, "scooter123");
		type(modify, R.id.new_password, "newpass1");
		modify.findViewById(R.id.submit_button).performClick();
		// The screen finishes only after the server accepts the change.
		assertTrue(AppHost.until(modify::isFinishing, 5000));
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		assertEquals("", PreferenceUtil.getString(modify, "user_password", "")); // not remembered: not stored
		// The new password now logs in, which proves the server stored it.
		assertTrue(login("13800138000", "newpass1").isFinishing());
	}

	@Test
	public void modifyPasswordErrorsToast() {
		// Built with no token stored, so the first submit is refused with
		// R.string.activity_plogin.
		ModifyPasswordActivity modify = Robolectric.setupActivity(ModifyPasswordActivity.class);
		modify.findViewById(R.id.submit_button).performClick();
		assertTrue(toast(modify.getString(R.string.activity_plogin)));
		// The same screen is reused after login; empty fields are now checked in order: first the
		// old password, then the new one.
		login("13800138000", "scooter123");
		modify.findViewById(R.id.submit_button).performClick();
		assertTrue(toast(modify.getString(R.string.activity_oripassword)));
		type(modify, R.id.old_password, "wrong");
		modify.findViewById(R.id.submit_button).performClick();
		assertTrue(toast(modify.getString(R.string.activity_password)));
		// With both fields filled the request reaches the server, which rejects the old password.
		type(modify, R.id.new_password, "newpass1");
		modify.findViewById(R.id.submit_button).performClick();
		assertTrue(AppHost.until(() -> toast("Wrong original password"), 5000));
	}

	@Test
	public void rideHistoryGroupsRidesByMonth() {
		login("13800138000", "scooter123");
		MainActivity_New main = AppHost.launch().get();
		main.findViewById(R.id.button_track_port).performClick();
		ListView list = AppHost.started(MyTrackGoogleAcrivity.class, main).findViewById(R.id.history_list);
		// Nine rows: three months with three rides each.
		assertTrue(AppHost.until(() -> list.getAdapter().getCount() == 9, 5000));
		// Rows 0, 3 and 6 carry the month key, so each month's first ride heads a group; the other
		// rows hold null.
		String[] months = { "2024-05", null, null, "2024-04", null, null, "2024-03", null, null };
		for (int i = 0; i < 9; i++) {
			assertEquals(months[i], ((HashMap<?, ?>) list.getAdapter().getItem(i)).get("mounth"));
		}
		View ride = list.getAdapter().getView(1, null, list);
		assertEquals("09", ((TextView) ride.findViewById(R.id.item_date)).getText().toString());
		// 00:23:20 is 1400 seconds.
		assertEquals("Time: 00:23:20", ((TextView) ride.findViewById(R.id.time)).getText().toString());
		assertEquals("Distance: 5.8 km", ((TextView) ride.findViewById(R.id.diatance)).getText().toString());
		assertEquals("04", ((HashMap<?, ?>) list.getAdapter().getItem(8)).get("day"));
	}
}
