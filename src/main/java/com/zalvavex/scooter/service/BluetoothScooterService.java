package com.zalvavex.scooter.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BluetoothScooterService extends Service {

	public class LocalBinder extends Binder {
		public BluetoothScooterService getService() {
			return BluetoothScooterService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public boolean initialize() {
		return false;
	}

	public boolean connect(String address) {
		return false;
	}

	public void disconnect() {
	}
}
