/*
 * Checks that launching the main screen, with BLE and the scooter service binder prepared, shows
 * the connection label as R.string.disconnected when no scooter has connected.
 */
package com.zalvavex.scooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import android.widget.TextView;

import com.zalvavex.scooter.activity.MainActivity_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherShowsDashboard() {
		MainActivity_New activity = AppHost.launch().get();
		TextView state = activity.findViewById(R.id.connect_state_port);
		assertNotNull(state);
		assertEquals(activity.getString(R.string.disconnected), state.getText().toString());
	}
}
