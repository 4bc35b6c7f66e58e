/*
 * Sets up process-wide pieces at start-up and offers shared helpers. onCreate stores the instance
 * in the static application field, initializes the image loader and the ECDeviceKit SDK, and then
 * registers two custom providers with that SDK. Other classes reach the helpers through that
 * field, as MyTrackActivity does for getAppId and language. getAppId keeps one random identifier
 * in preferences, so every request from this install carries the same value.
 */
package com.zalvavex.scooter;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.zalvavex.scooter.customrovider.CustomChatHelper;
import com.zalvavex.scooter.customrovider.CustomConversationListHelper;
import com.zalvavex.scooter.db.PreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yuntongxun.kitsdk.ECDeviceKit;

import java.util.UUID;

public class HkApplication extends Application {

	public static HkApplication application;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so any code reached from the later init calls can already use the static
		// instance.
		application = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ECDeviceKit.init(this);
		ECDeviceKit.addCustomProvider(new CustomChatHelper());
		ECDeviceKit.addCustomProvider(new CustomConversationListHelper());
	}

	public boolean isZh() {
		return "zh".equals(language());
	}

	public String language() {
		return getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * 请求标识：首次使用时生成并保存
	 */
	public String getAppId() {
		// An empty stored value counts as absent, so a new UUID is made once and reused on later
		// launches until app data is cleared.
		String appId = PreferenceUtil.getString(this, "app_id", "");
		if (appId.isEmpty()) {
			appId = UUID.randomUUID().toString();
			PreferenceUtil.setString(this, "app_id", appId);
		}
		return appId;
	}

	public boolean isPortrait() {
		// Anything other than landscape, including an undefined orientation, counts as portrait.
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public static void full(Activity activity, boolean enable) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		if (enable) {
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		activity.getWindow().setAttributes(lp);
	}

	public static DisplayImageOptions options(int drawable) {
		return new DisplayImageOptions.Builder().showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.showImageOnFail(drawable).cacheInMemory(true).build();
	}
}
