package com.zalvavex.scooter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.zalvavex.scooter.activity.MainActivity_New;
import com.zalvavex.scooter.config.GVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import accountserver.AccountServer;
import scooterdevice.ScooterDevice;

/**
 * The start: `mvn -B test -Dtest=StartApp`. It plays the host's part (the account server on this
 * machine, BLE and the scooter service's binder), launches the app from the launcher, lets the
 * scooter stand-in answer its scan and connection, lets it run, prints the dashboard and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AccountServer server = AppHost.startServer();
		// the scooter, riding: 18.5 km/h, battery 4 of 5, trip 12.3 km, total 4567.8 km, 20 km left, gear 3
		ScooterDevice scooter = new ScooterDevice("00:11:22:AA:BB:CC");
		scooter.speed = 185;
		scooter.battery = 4;
		scooter.trip = 123;
		scooter.total = 45678;
		scooter.remaining = 20;
		scooter.gear = 3;
		MainActivity_New activity = AppHost.launch().get();
		scooter.answerScan();
		AppHost.run(5000);

		System.out.println("connection: " + text(activity, R.id.connect_state_port));
		System.out.println("speed:      " + text(activity, R.id.current_speed_port) + " " + text(activity, R.id.speed_unit_port));
		System.out.println("battery:    " + text(activity, R.id.battery_percent_port));
		System.out.println("trip:       " + text(activity, R.id.text_danci_licheng_port).trim());
		System.out.println("gear:       " + GVariable.currentGear);

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/startapp.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/startapp.png");
		server.stop();
	}

	private static String text(MainActivity_New activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
