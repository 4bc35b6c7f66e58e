/*
 * Stand-in for the third-party sign-in SDK (ShareSDK), which is not served as a package.
 * It signs nobody in by itself: a platform has an account only after the caller's own call to
 * setAccount (a test or the start), and then showUser completes with that profile.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, HashMap<String, Object>> accounts = new HashMap<String, HashMap<String, Object>>();

	public static void initSDK(Context context) {
	}

	public static void stopSDK() {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}

	/** The profile the platform's user has signed in with; null signs the user out. */
	public static void setAccount(String platformName, HashMap<String, Object> profile) {
		accounts.put(platformName, profile);
	}

	static HashMap<String, Object> account(String platformName) {
		return accounts.get(platformName);
	}
}
