/* Stand-in for the chat kit's plus-panel hooks, as CustomChatHelper implements them. */
package com.yuntongxun.kitsdk.custom.provider.chat;

import android.content.Context;

public interface ECCustomChatPlusExtendProvider {
	String[] getCustomPlusTitleArray(Context context);

	int[] getCustomPlusDrawableArray(Context context);

	boolean onPlusExtendedItemClick(Context context, String title, int position);
}
