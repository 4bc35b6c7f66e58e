/*
 * A single shared instance shows the upgrade prompt described by a string map. The update button
 * opens the url entry with an ACTION_VIEW intent. Only status recommend adds a skip button; any
 * other status gives a dialog that back presses and outside taps cannot dismiss.
 */
package com.zalvavex.scooter.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalvavex.scooter.R;

import java.util.Map;

public class UpdateCilent {
	private static final UpdateCilent client = new UpdateCilent();

	public static UpdateCilent getUpdateClient() {
		return client;
	}

	/**
	 * 升级提示：map 里 status（force 强制 / recommend 推荐）、url 下载地址、info 版本说明
	 */
	public void showDialog(final Activity activity, final Map<String, String> map, boolean manual) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.update_title);
		builder.setMessage(map.get("info"));
		builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 用浏览器打开下载地址
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map.get("url")));
				activity.startActivity(intent);
			}
		});
		// The constant is compared first, so a missing status is handled like a forced update.
		if ("recommend".equals(map.get("status"))) {
			builder.setNegativeButton(R.string.update_skip, null);
		} else {
			// 强制更新：不能跳过，也不能取消
			builder.setCancelable(false);
		}
		builder.show();
	}
}
