package com.zalvavex.scooter.link;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvavex.scooter.AppHost;
import com.zalvavex.scooter.activity.MainActivity_New;
import com.zalvavex.scooter.config.GVariable;
import com.zalvavex.scooter.db.PreferenceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import scooterdevice.ScooterDevice;

/** Shared steps of the scooter link tests. */
class Link {
	static final String ADDRESS = "00:11:22:AA:BB:CC";

	/** GVariable is shared by the JVM: a fresh app's state, the last seen values forgotten. */
	static void reset() throws Exception {
		for (Field f : GVariable.class.getFields()) {
			if (f.getName().endsWith("Get") && f.getType() == int.class) {
				f.setInt(null, -1);
			} else if (f.getName().matches("p\\dData\\d+B")) {
				f.setBoolean(null, false);
			}
		}
		GVariable.bluetoothLeService = null;
		GVariable.scooterDevice = null;
		GVariable.isConnected = GVariable.isLock = GVariable.isSetLock = GVariable.isStartSendCommand = false;
		GVariable.isSendPassword = GVariable.isUpdate = GVariable.hornOn = GVariable.lampOn = false;
		GVariable.cleanSinglemileage = GVariable.isCruise = GVariable.isOpen = GVariable.checkPWD = false;
		GVariable.isSendThreeFour = GVariable.isOneOrTwo = GVariable.isFirstUnLock = true;
		GVariable.pwdData2 = GVariable.sendPWDTimes = GVariable.currentSpeed = 0;
	}

	/** Launches the app; with a saved scooter address it connects without scanning. */
	static MainActivity_New launch(String savedAddress) throws Exception {
		reset();
		Application app = RuntimeEnvironment.getApplication();
		PreferenceUtil.setBoolean(app, "auto_check_update", false);
		if (savedAddress != null) {
			PreferenceUtil.setString(app, "key_yundongche", savedAddress);
		}
		return AppHost.launch().get();
	}

	/** Launches the app, the scooter answers its scan and streams. */
	static ScooterDevice connected(MainActivity_New[] activity) throws Exception {
		activity[0] = launch(null);
		return answers();
	}

	/** The scooter answers the running app's scan (or its saved address) and streams. */
	static ScooterDevice answers() {
		ScooterDevice scooter = new ScooterDevice(ADDRESS);
		scooter.answerScan();
		AppHost.run(800);
		return scooter;
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	/** Fills the latest dialog's fields and presses its OK button. */
	static void answerDialog(int[] ids, String... values) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < ids.length; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(values[i]);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
