/*
 * Sets a TextView's typeface to an icon font read from the asset iconfont.ttf on the first call,
 * then cached statically and reused by every later call.
 */
package com.zalvavex.scooter.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 图标字体：assets/iconfont.ttf
 */
public class AliIconUtil {
	private static Typeface iconfont;

	public static void initIcon(Context context, TextView textView) {
		if (iconfont == null) {
			iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
		}
		textView.setTypeface(iconfont);
	}
}
