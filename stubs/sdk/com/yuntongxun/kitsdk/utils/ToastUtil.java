/* Stand-in for the chat kit's toast helper: shows the text with the context the kit was started with. */
package com.yuntongxun.kitsdk.utils;

import android.widget.Toast;

import com.yuntongxun.kitsdk.ECDeviceKit;

public class ToastUtil {
	public static void showMessage(String text) {
		Toast.makeText(ECDeviceKit.getContext(), text, Toast.LENGTH_SHORT).show();
	}
}
