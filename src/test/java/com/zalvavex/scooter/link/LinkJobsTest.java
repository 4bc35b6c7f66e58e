package com.zalvavex.scooter.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalvavex.scooter.AppHost;
import com.zalvavex.scooter.R;
import com.zalvavex.scooter.activity.MainActivity_New;
import com.zalvavex.scooter.config.GVariable;
import com.zalvavex.scooter.db.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import scooterdevice.ScooterDevice;

@RunWith(RobolectricTestRunner.class)
public class LinkJobsTest {
	/**
	 * A one-element array, so Link.connected can hand back the activity it launches while it
	 * returns the scooter.
	 */
	private final MainActivity_New[] a = new MainActivity_New[1];

	/**
	 * The resource id the ImageView's drawable was created from, which tells which picture a
	 * control's state shows.
	 */
	private static int image(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/**
	 * A bare MotionEvent at (0,0) with the given action, for controls that act only while held.
	 */
	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private void bluetooth(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
		a[0].sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
	}

	@Test
	public void scanFindsScooterAndDashboardShowsTelemetry() throws Exception {
		ScooterDevice scooter = Link.connected(a);
		scooter.speed = 255;
		scooter.battery = 3;
		scooter.trip = 123;
		AppHost.run(600);
		assertEquals(Link.ADDRESS, PreferenceUtil.getString(a[0], "key_yundongche", null));
		assertEquals(a[0].getString(R.string.connected), Link.text(a[0], R.id.connect_state_port));
		// Worked values: speed 255 tenths gives "25.5", battery 3 of 0-5 gives "60%", trip 123
		// tenths gives "12.3".
		assertEquals("25.5", Link.text(a[0], R.id.current_speed_port));
		assertEquals("60%", Link.text(a[0], R.id.battery_percent_port));
		assertEquals("12.3", Link.text(a[0], R.id.text_danci_licheng_port));
	}

	@Test
	public void savedScooterConnectsAndReconnectsAfterBluetoothOffAndOn() throws Exception {
		a[0] = Link.launch(Link.ADDRESS);
		ScooterDevice scooter = new ScooterDevice(Link.ADDRESS);
		AppHost.run(800);
		assertTrue(GVariable.isConnected);
		bluetooth(false);
		AppHost.run(400);
		assertFalse(GVariable.isConnected);
		assertEquals(a[0].getString(R.string.disconnected), Link.text(a[0], R.id.connect_state_port));
		// Set while the link is down, this reaches the dashboard only after reconnecting: 100
		// tenths shows as "10.0".
		scooter.speed = 100;
		bluetooth(true);
		AppHost.run(800);
		assertEquals(a[0].getString(R.string.connected), Link.text(a[0], R.id.connect_state_port));
		assertEquals("10.0", Link.text(a[0], R.id.current_speed_port));
	}

	@Test
	public void hornAndLampAreOnOnlyWhileHeldDown() throws Exception {
		a[0] = Link.launch(null);
		View horn = a[0].findViewById(R.id.scooter_horn_port);
		View lamp = a[0].findViewById(R.id.scooter_lamp_port);
		touch(horn, MotionEvent.ACTION_DOWN);
		// Before any connection, a press only shows the refusal toast.
		assertEquals(a[0].getString(R.string.unconnect_or_locked), ShadowToast.getTextOfLatestToast());
		ScooterDevice scooter = Link.answers();
		touch(horn, MotionEvent.ACTION_DOWN);
		touch(lamp, MotionEvent.ACTION_DOWN);
		AppHost.run(600);
		assertTrue(scooter.horn && scooter.lamp);
		assertEquals(R.drawable.scooter_lamp_on_bg, image(lamp));
		touch(horn, MotionEvent.ACTION_UP);
		// ACTION_CANCEL must release the lamp just as ACTION_UP releases the horn.
		touch(lamp, MotionEvent.ACTION_CANCEL);
		AppHost.run(600);
		assertFalse(scooter.horn || scooter.lamp);
		assertEquals(R.drawable.scooter_lamp_bg, image(lamp));
	}

	@Test
	public void gearsStepFromBeginToTopWithSixNextToNine() throws Exception {
		ScooterDevice scooter = Link.connected(a);
		scooter.topGear = 9;
		scooter.gear = 6;
		AppHost.run(600);
		View add = a[0].findViewById(R.id.button_add_gears_port);
		add.performClick();
		AppHost.run(800);
		assertEquals(9, scooter.gear);
		assertEquals(R.drawable.gears_9, image(a[0].findViewById(R.id.show_gears_port)));
		// At the top gear a further press must start no update, so isUpdate stays false.
		add.performClick(); // already the top gear
		assertFalse(GVariable.isUpdate);
		a[0].findViewById(R.id.button_reduce_gears_port).performClick();
		AppHost.run(800);
		assertEquals(6, scooter.gear);
		assertEquals(R.drawable.gears_6, image(a[0].findViewById(R.id.show_gears_port)));
	}

	@Test
	public void powerTapTurnsOnLongPressTurnsOff() throws Exception {
		a[0] = Link.launch(null);
		View power = a[0].findViewById(R.id.button_scooter_switch_port);
		// Unconnected, a tap only shows the toast and leaves isOpen false.
		power.performClick(); // not connected
		assertEquals(a[0].getString(R.string.unconnect_or_locked), ShadowToast.getTextOfLatestToast());
		assertFalse(GVariable.isOpen);
		ScooterDevice scooter = Link.answers();
		power.performClick();
		AppHost.run(800);
		assertTrue(scooter.power);
		assertEquals(R.drawable.land_switch_bg, image(power));
		power.performLongClick();
		AppHost.run(800);
		assertFalse(scooter.power);
		assertEquals(R.drawable.land_switch_off_bg, image(power));
	}

	@Test
	public void commandsFlowAgainWhenTheMainScreenIsCreatedAnew() throws Exception {
		// The first activity connects and is destroyed. Link.launch then resets GVariable but
		// keeps the address saved by that connection, so the second activity must reconnect and
		// send commands again.
		Link.reset();
		ActivityController<MainActivity_New> first = AppHost.launch();
		ScooterDevice scooter = Link.answers(); // connected: the command task runs
		first.destroy();
		a[0] = Link.launch(null); // the saved scooter
		AppHost.run(800);
		a[0].findViewById(R.id.button_scooter_switch_port).performClick();
		AppHost.run(800);
		assertTrue(scooter.power);
	}

	@Test
	public void longPressOnSingleTripClearsIt() throws Exception {
		ScooterDevice scooter = Link.connected(a);
		scooter.trip = 456;
		AppHost.run(600);
		assertEquals("45.6", Link.text(a[0], R.id.text_danci_licheng_port));
		a[0].findViewById(R.id.buton_single_licheng_port).performLongClick();
		AppHost.run(800);
		assertEquals(0, scooter.trip);
		assertEquals("0.0", Link.text(a[0], R.id.text_danci_licheng_port));
		assertFalse(GVariable.cleanSinglemileage);
	}
}
