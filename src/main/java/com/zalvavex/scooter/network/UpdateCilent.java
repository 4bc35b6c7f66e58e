package com.zalvavex.scooter.network;

import android.app.Activity;

import java.util.Map;

public class UpdateCilent {
	private static final UpdateCilent client = new UpdateCilent();

	public static UpdateCilent getUpdateClient() {
		return client;
	}

	public void showDialog(Activity activity, Map<String, String> map, boolean manual) {
	}
}
