/* Stand-in for the chat kit's chat screen action hooks, as CustomChatHelper implements them. */
package com.yuntongxun.kitsdk.custom.provider.chat;

import android.content.Context;

import com.yuntongxun.ecsdk.ECMessage;

public interface ECCustomChatActionProvider {
	boolean onMessagePortRaitClick(Context context, ECMessage message);

	boolean onCustomChatMessageItemLongClick(Context context, ECMessage message);

	boolean onRightavigationBarClick(Context context, String id);
}
