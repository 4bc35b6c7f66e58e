/*
 * Stand-in for the sign-in SDK's platform handle: showUser answers the listener with the profile
 * that ShareSDK.setAccount gave this platform, or with an error when there is none.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		HashMap<String, Object> profile = ShareSDK.account(name);
		if (listener == null) {
			return;
		}
		if (profile == null) {
			listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no " + name + " account signed in"));
		} else {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(profile));
		}
	}
}
