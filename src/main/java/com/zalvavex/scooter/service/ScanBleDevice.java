package com.zalvavex.scooter.service;

import android.content.Context;

public class ScanBleDevice {

	public interface SearchListener {
		void setStatus(String status);

		void setAddress(String address);
	}

	public ScanBleDevice(Context context, SearchListener listener) {
	}
}
