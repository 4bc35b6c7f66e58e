package com.zalvavex.scooter.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvavex.scooter.AppHost;
import com.zalvavex.scooter.R;
import com.zalvavex.scooter.activity.MainActivity_New;
import com.zalvavex.scooter.config.GVariable;
import com.zalvavex.scooter.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scooter's frames as HomeFragment reads them, fed in directly (no scooter answers the scan). */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

	private static HomeFragment home(MainActivity_New a) {
		return (HomeFragment) a.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void stateFramesDecodeOnlyWithHeaderAndChecksum() throws Exception {
		MainActivity_New a = Link.launch(null);
		HomeFragment home = home(a);
		// speed 25.6, errors motor + brake, lamp, battery 4, top gear 9, begin gear 0, password set and locked
		byte[] p2 = AppHost.frame(4, 6, 1, 9, 0x42, 11, 2, 17, 4, 18, 0xc9);
		byte[] bad = p2.clone();
		bad[19] ^= 1;
		byte[] header = p2.clone();
		header[0] = 2;
		home.analysisData(bad);
		home.analysisData(header);
		home.analysisData(new byte[] { 1, 4 });
		assertEquals("0.0", Link.text(a, R.id.current_speed_port));
		home.analysisData(p2);
		assertEquals("25.6", Link.text(a, R.id.current_speed_port));
		assertEquals("80%", Link.text(a, R.id.battery_percent_port));
		assertTrue(GVariable.errorD6 && GVariable.errorD1 && !GVariable.errorD5 && !GVariable.errorD4);
		assertEquals(9, GVariable.topGear);
		assertEquals(0, GVariable.beginGear);
		assertTrue(GVariable.isSetLock && GVariable.isLock && !GVariable.isStartSendCommand);
		// miles, driving mode 2, cruise in gear 3, single trip 25.8, power on, total 1.0, 40 remaining
		home.analysisData(AppHost.frame(3, 3, 0x48, 4, 0x13, 6, 1, 7, 2, 10, 0x20, 15, 10, 16, 40));
		assertTrue(GVariable.isMile && GVariable.isCruise && GVariable.isOpen && !GVariable.START_MODE);
		assertEquals("miles/h", Link.text(a, R.id.speed_unit_port));
		assertEquals(2, GVariable.DRIVING_MODE);
		assertEquals(3, GVariable.currentGear);
		assertEquals("25.8", Link.text(a, R.id.text_danci_licheng_port));
		assertEquals("1.0", Link.text(a, R.id.text_zong_licheng_port));
		assertEquals("40.0", Link.text(a, R.id.text_shengyu_licheng_port));
	}

	@Test
	public void updateStaysPendingUntilTheEchoCarriesIt() throws Exception {
		HomeFragment home = home(Link.launch(null));
		GVariable.setUpdate();
		GVariable.isOpen = GVariable.p1Data10B = true;
		GVariable.p2Data8 = 30;
		GVariable.p2Data8B = true;
		home.analysisData(AppHost.frame(5, 10, 0));
		home.analysisData(AppHost.frame(6, 8, 50));
		// state frames may have left the scooter before it took the update: they do not confirm it
		home.analysisData(AppHost.frame(3, 10, 0x20));
		home.analysisData(AppHost.frame(4, 8, 30));
		assertTrue(GVariable.isUpdate && GVariable.p1Data10B && GVariable.p2Data8B);
		home.analysisData(AppHost.frame(5, 10, 0x20));
		assertFalse(GVariable.p1Data10B);
		home.analysisData(AppHost.frame(6, 8, 30));
		assertFalse(GVariable.isUpdate || GVariable.p2Data8B);
		// while a password frame waits for its answer, state frames are not read
		GVariable.isSendPassword = true;
		GVariable.pwdData2 = 2;
		home.analysisData(AppHost.frame(4, 7, 99));
		assertEquals("0.0", Link.text(home.getActivity(), R.id.current_speed_port));
	}
}
