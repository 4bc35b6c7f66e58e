package com.zalvavex.scooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.zalvavex.scooter.activity.MainActivity_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherShowsDashboard() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		MainActivity_New activity = Robolectric.buildActivity(MainActivity_New.class).setup().get();
		TextView state = activity.findViewById(R.id.connect_state_port);
		assertNotNull(state);
		assertEquals(activity.getString(R.string.disconnected), state.getText().toString());
	}
}
