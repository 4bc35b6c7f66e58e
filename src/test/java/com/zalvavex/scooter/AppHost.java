package com.zalvavex.scooter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zalvavex.scooter.activity.MainActivity_New;
import com.zalvavex.scooter.network.Urls;
import com.zalvavex.scooter.service.BluetoothScooterService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import accountserver.AccountServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part that Android plays for the app, shared by the tests and the start. */
public class AppHost {

	/** The device has BLE, and bindService hands over the scooter service's binder as Android would. */
	public static void prepare() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Intent intent = new Intent(app, BluetoothScooterService.class);
		BluetoothScooterService service = Robolectric.buildService(BluetoothScooterService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothScooterService.class),
				service.onBind(intent));
	}

	/** Starts the app from the launcher. */
	public static ActivityController<MainActivity_New> launch() {
		prepare();
		return Robolectric.buildActivity(MainActivity_New.class).setup();
	}

	/** Starts the account server stand-in on a free port and points the app at it; stop() it after. */
	public static AccountServer startServer() throws IOException {
		AccountServer server = AccountServer.start(0);
		Urls.address = server.url();
		return server;
	}

	/** The screen `from` asked for must be of that type; starts it as Android would. */
	public static <T extends Activity> T started(Class<T> type, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A scooter frame of that type with the given (index, value) pairs: [0]=0x01, [19]=0x01 XOR [1]..[18]. */
	public static byte[] frame(int type, int... pairs) {
		byte[] f = new byte[20];
		f[0] = 1;
		f[1] = (byte) type;
		for (int i = 0; i < pairs.length; i += 2) {
			f[pairs[i]] = (byte) pairs[i + 1];
		}
		f[19] = 1;
		for (int i = 1; i < 19; i++) {
			f[19] ^= f[i];
		}
		return f;
	}

	/** Lets ms of time pass: the main looper by its clock, the command timer's thread in real time. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(20);
		}
	}

	/** Runs the main looper until the condition holds (an HTTP answer came), at most timeoutMs. */
	public static boolean until(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
		return true;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
