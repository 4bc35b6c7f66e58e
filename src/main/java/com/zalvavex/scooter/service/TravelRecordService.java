/*
 * A service whose onBind returns a bare Binder with no methods of its own, so binding clients gain
 * nothing to call.
 */
package com.zalvavex.scooter.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class TravelRecordService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}
}
