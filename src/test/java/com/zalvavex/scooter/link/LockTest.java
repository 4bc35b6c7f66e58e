package com.zalvavex.scooter.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalvavex.scooter.AppHost;
import com.zalvavex.scooter.R;
import com.zalvavex.scooter.activity.MainActivity_New;
import com.zalvavex.scooter.db.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import scooterdevice.ScooterDevice;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
	private final MainActivity_New[] a = new MainActivity_New[1];
	/**
	 * Field ids of the three dialog shapes: new password twice, one entry, and old password plus
	 * new password twice.
	 */
	private static final int[] TWICE = { R.id.first_pwd, R.id.second_pwd };
	private static final int[] ONCE = { R.id.enter_password };
	private static final int[] MODIFY = { R.id.old_pwd, R.id.new_pwd1, R.id.new_pwd2 };

	private void assertToast(int id) {
		assertEquals(a[0].getString(id), ShadowToast.getTextOfLatestToast());
	}

	/** Long press on unlock opens the password menu; picks one of its buttons. */
	private void menu(int button) {
		// A long press on unlock opens the password menu; the clicked button then opens its own
		// dialog.
		a[0].findViewById(R.id.button_unlock_scooter_port).performLongClick();
		AppHost.run(400);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
	}

	@Test
	public void firstLockSetsPasswordAndUnlockSendsIt() throws Exception {
		ScooterDevice scooter = Link.connected(a);
		View lock = a[0].findViewById(R.id.button_lock_scooter_port);
		View unlock = a[0].findViewById(R.id.button_unlock_scooter_port);
		lock.performClick();
		Link.answerDialog(TWICE, "123456", "123457");
		// Mismatched entries and a five-digit entry are refused with a toast, and the lock stays
		// off.
		assertToast(R.string.please_enter_the_same_pwd);
		lock.performClick();
		Link.answerDialog(TWICE, "12345", "12345");
		assertToast(R.string.please_enter_six_number_for_password);
		lock.performClick();
		Link.answerDialog(TWICE, "123456", "123456");
		AppHost.run(800);
		assertToast(R.string.set_lock_password_success);
		assertEquals("123456", scooter.password);
		assertTrue(scooter.locked);
		// Once locked, the lock button is dimmed to 0.2 alpha; after unlocking, the unlock button
		// is dimmed instead.
		assertEquals(0.2f, lock.getAlpha(), 0);
		unlock.performClick();
		Link.answerDialog(ONCE, "123456");
		AppHost.run(800);
		assertFalse(scooter.locked);
		assertEquals(0.2f, unlock.getAlpha(), 0);
		assertEquals(1.0f, lock.getAlpha(), 0);
		// With the password already set, locking sends at once and unlocking sends the saved
		// password without a dialog.
		lock.performClick(); // the password is set: no dialog
		AppHost.run(800);
		assertTrue(scooter.locked);
		unlock.performClick(); // the saved password is sent
		AppHost.run(800);
		assertFalse(scooter.locked);
	}

	@Test
	public void passwordMenuModifiesCancelsAndForgets() throws Exception {
		ScooterDevice scooter = Link.connected(a);
		// The app learns that a password exists from bit 0x80 of the next P2 frame, hence the run
		// before opening the menu.
		scooter.password = "123456";
		AppHost.run(400);
		menu(R.id.mod_pwd_btn);
		Link.answerDialog(MODIFY, "111111", "654321", "654321");
		assertToast(R.string.wrong_password);
		menu(R.id.mod_pwd_btn);
		Link.answerDialog(MODIFY, "123456", "654321", "654321");
		AppHost.run(600);
		assertToast(R.string.modify_lock_password_success);
		assertEquals("654321", scooter.password);
		// A successful change is also stored in the LOCK_PASSWORD preference.
		assertEquals("654321", PreferenceUtil.getString(a[0], "LOCK_PASSWORD", null));
		menu(R.id.cancel_pwd_btn);
		Link.answerDialog(ONCE, "654321");
		AppHost.run(600);
		assertToast(R.string.cancel_lock_password_success);
		assertNull(scooter.password);

		scooter.password = "222222";
		AppHost.run(400);
		menu(R.id.forget_pwd_btn);
		Link.answerDialog(ONCE, "12345678");
		AppHost.run(600);
		assertToast(R.string.cancel_lock_password_failed);
		menu(R.id.forget_pwd_btn);
		Link.answerDialog(ONCE, scooter.code);
		AppHost.run(600);
		assertToast(R.string.cancel_lock_password_success);
		assertNull(scooter.password);
	}
}
