/*
 * Tests the dashboard's screens by setting GVariable values first, since the screens read them
 * when built, then clicking rows, picking items in single-choice dialogs, and feeding frames built
 * by AppHost.frame to HomeFragment.analysisData. A pick marks a setting as pending (its B flag and
 * isUpdate), and only a frame echoing the new value clears it. The main screen is launched lazily
 * by home and shared with open, which clicks a home-fragment button and starts the screen it asked
 * for.
 */
package com.zalvavex.scooter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvavex.scooter.activity.*;
import com.zalvavex.scooter.config.GVariable;
import com.zalvavex.scooter.db.PreferenceUtil;
import com.zalvavex.scooter.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Launched on first use and shared by every helper within one test.
	 */
	private MainActivity_New main;

	private HomeFragment home() {
		if (main == null) main = AppHost.launch().get();
		return (HomeFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Clicks a dashboard button and starts the screen it asked for. */
	private <T extends Activity> T open(int button, Class<T> type) {
		home().getView().findViewById(button).performClick();
		return AppHost.started(type, main);
	}

	/**
	 * Clears the pending password and update flags so each test starts with nothing awaiting an
	 * answer.
	 */
	private static void connected(boolean connected, boolean locked) {
		GVariable.isConnected = connected;
		GVariable.isLock = locked;
		GVariable.isSendPassword = false;
		GVariable.isUpdate = false;
	}

	/**
	 * Checks the row, confirms with the positive button, and runs the main looper so the choice is
	 * applied before the caller checks.
	 */
	private static AlertDialog pick(int row) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(row);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void settingRowSentAndConfirmedByEcho() {
		connected(true, false);
		GVariable.p2Data3 = 10;
		GVariable.p2Data3B = false;
		ScooterSettingActivity a = open(R.id.button_setting_port, ScooterSettingActivity.class);
		a.findViewById(R.id.layout_tyre).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wheel size", shadowOf(d).getTitle());
		// Row 6 is 10 inch and is preselected to match p2Data3.
		assertEquals("10 inch", shadowOf(d).getItems()[6]);
		assertEquals(6, d.getListView().getCheckedItemPosition());
		// Row 8 gives 12, so row i stands for i + 4 inches (6 → 10, 8 → 12).
		pick(8);
		assertEquals(12, GVariable.p2Data3);
		assertTrue(GVariable.p2Data3B && GVariable.isUpdate && !GVariable.isSendThreeFour);
		// A type 6 frame with byte 3 = 12 echoes the new size and clears both pending flags.
		home().analysisData(AppHost.frame(6, 3, 12));
		assertFalse(GVariable.p2Data3B || GVariable.isUpdate);
	}

	@Test
	public void beginGearConfirmedOnlyByItsBit() {
		connected(true, false);
		GVariable.isSetLock = true;
		GVariable.pwdData2 = 0;
		GVariable.topGear = 5;
		GVariable.beginGear = 0;
		GVariable.p2Data18B = false;
		ScooterSettingActivity a = open(R.id.button_setting_port, ScooterSettingActivity.class);
		a.findViewById(R.id.layout_begin_gear).performClick();
		pick(1);
		assertEquals(1, GVariable.beginGear);
		assertTrue(GVariable.p2Data18B);
		// 0x06 and 0x16 differ only in bit 0x10; only the frame with that bit set clears
		// p2Data18B.
		home().analysisData(AppHost.frame(6, 18, 0x06));
		assertTrue(GVariable.p2Data18B);
		home().analysisData(AppHost.frame(6, 18, 0x16));
		assertFalse(GVariable.p2Data18B || GVariable.isUpdate);
	}

	@Test
	public void calibrationSnapsToStop() {
		ScooterSettingActivity a = open(R.id.button_setting_port, ScooterSettingActivity.class);
		SeekBar bar = a.findViewById(R.id.calibration_seek_bar);
		// A tap at 40% of the track snaps to progress 50.
		float x = bar.getPaddingLeft() + 0.4f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
		assertEquals(50, bar.getProgress());
	}

	@Test
	public void toggleShowsAndSavesPreference() {
		// Only remembering is set; the message and update switches are on by their defaults.
		PreferenceUtil.setBoolean(RuntimeEnvironment.getApplication(), "is_remember_password", true);
		ScooterSettingActivity a = open(R.id.button_setting_port, ScooterSettingActivity.class);
		Switch update = a.findViewById(R.id.update_app_button);
		assertTrue(((Switch) a.findViewById(R.id.remember_password_button)).isChecked());
		assertTrue(((Switch) a.findViewById(R.id.message_notify_button)).isChecked());
		assertTrue(update.isChecked());
		update.performClick();
		// Default true is passed, so a false result proves the click wrote the preference.
		assertFalse(PreferenceUtil.getBoolean(a, "auto_check_update", true));
	}

	@Test
	public void settingScreensStopRefreshingOnceDestroyed() {
		GVariable.p2Data3 = 10;
		GVariable.isCruise = false;
		// Both screens are destroyed before the values change; after 4 s of looper time their
		// labels must still show the old values.
		ScooterSettingActivity setting = Robolectric.buildActivity(ScooterSettingActivity.class).setup().destroy().get();
		ModleSettingActivity mode = Robolectric.buildActivity(ModleSettingActivity.class).setup().destroy().get();
		GVariable.p2Data3 = 12;
		GVariable.isCruise = true;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("10", ((TextView) setting.findViewById(R.id.text_tyre)).getText().toString());
		assertEquals(mode.getString(R.string.mode_off), ((TextView) mode.findViewById(R.id.text_cruise)).getText().toString());
	}

	@Test
	public void modeRowRefusedThenSentAndConfirmed() {
		connected(true, true);
		GVariable.TEST_SPEED_SIGNAL = true;
		GVariable.isMile = true;
		GVariable.START_MODE = true;
		GVariable.SOFT_MODE = true;
		GVariable.DRIVING_MODE = 0;
		GVariable.isCruise = false;
		GVariable.p1Data3B = GVariable.p1Data4B = false;
		ModleSettingActivity a = open(R.id.button_modle_port, ModleSettingActivity.class);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// While locked the row refuses with a toast, and assertSame proves no new dialog opened.
		a.findViewById(R.id.layout_driving_mode).performClick();
		assertEquals("Not connected or locked", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		GVariable.isLock = false;
		a.findViewById(R.id.layout_driving_mode).performClick();
		pick(2);
		assertEquals(2, GVariable.DRIVING_MODE);
		assertTrue(GVariable.p1Data3B && GVariable.isUpdate);
		// A type 5 frame with byte 3 = 0x08 echoes driving mode 2 and clears the pending flags.
		home().analysisData(AppHost.frame(5, 3, 0x08));
		assertFalse(GVariable.p1Data3B || GVariable.isUpdate);
		a.findViewById(R.id.layout_cruise).performClick();
		// Row 0 turns cruise on, marks it pending and shows On.
		pick(0);
		assertTrue(GVariable.isCruise && GVariable.p1Data4B);
		assertEquals("On", ((TextView) a.findViewById(R.id.text_cruise)).getText().toString());
	}

	@Test
	public void stateScreenShowsErrorBits() {
		GVariable.isSendPassword = GVariable.isUpdate = false;
		GVariable.p2Data9Get = 0;
		// Byte 9 = 0x42 sets bits 0x40 and 0x02, so state_dianji and state_shaba show Error and
		// state_kongzhi shows Normal.
		home().analysisData(AppHost.frame(4, 9, 0x42));
		ScooterStateActivity a = open(R.id.button_status_port, ScooterStateActivity.class);
		assertEquals("Error", ((TextView) a.findViewById(R.id.state_dianji)).getText().toString());
		assertEquals("Error", ((TextView) a.findViewById(R.id.state_shaba)).getText().toString());
		assertEquals("Normal", ((TextView) a.findViewById(R.id.state_kongzhi)).getText().toString());
	}

	@Test
	public void dashboardButtonsOpenScreens() {
		open(R.id.button_setting_port, ScooterSettingActivity.class);
		open(R.id.button_track_port, MyTrackGoogleAcrivity.class);
		// The same main screen is reused; under zh the track button opens MyTrackActivity instead
		// of the Google variant.
		RuntimeEnvironment.setQualifiers("zh");
		open(R.id.button_track_port, MyTrackActivity.class);
	}
}
