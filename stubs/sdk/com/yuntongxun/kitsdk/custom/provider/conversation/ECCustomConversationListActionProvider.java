/* Stand-in for the chat kit's conversation list hooks, as CustomConversationListHelper implements them. */
package com.yuntongxun.kitsdk.custom.provider.conversation;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.yuntongxun.kitsdk.ui.chatting.model.ECConversation;

import java.util.List;

public interface ECCustomConversationListActionProvider {
	List<String> getCustomConversationItemLongClickMenu(Fragment fragment, ECConversation conversation);

	boolean onCustomConversationItemClick(Context context, ECConversation conversation);

	boolean onCustonConversationLongClick(Context context, ECConversation conversation);

	boolean onCustomConversationMenuItemClick(Context context, ECConversation conversation, int position);

	boolean onCustomConversationListRightavigationBarClick(Context context);
}
