/*
 * Stand-in for the chat kit (a chat service's UI SDK, not served as a package): it keeps the
 * application context and the custom providers the app hands in, and plays a user's taps on the
 * chat screens by calling those providers, as the real kit does.
 */
package com.yuntongxun.kitsdk;

import android.content.Context;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.kitsdk.custom.provider.chat.ECCustomChatActionProvider;
import com.yuntongxun.kitsdk.custom.provider.conversation.ECCustomConversationListActionProvider;

public class ECDeviceKit {

	private static Context context;
	private static ECCustomChatActionProvider chatActionProvider;
	private static ECCustomConversationListActionProvider conversationListActionProvider;

	public static void init(Context appContext) {
		context = appContext.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	/** Hands in the app's hooks; a provider of neither kind is ignored. */
	public static void addCustomProvider(Object provider) {
		if (provider instanceof ECCustomChatActionProvider) {
			chatActionProvider = (ECCustomChatActionProvider) provider;
		}
		if (provider instanceof ECCustomConversationListActionProvider) {
			conversationListActionProvider = (ECCustomConversationListActionProvider) provider;
		}
	}

	/** A tap on a sender's portrait in a chat: true when the app's hook handled it. */
	public static boolean clickPortrait(ECMessage message) {
		return chatActionProvider != null && chatActionProvider.onMessagePortRaitClick(context, message);
	}

	/** A tap on the chat screen's right navigation button. */
	public static boolean clickChatRightBar(String contactId) {
		return chatActionProvider != null && chatActionProvider.onRightavigationBarClick(context, contactId);
	}

	/** A tap on the conversation list's right navigation button. */
	public static boolean clickConversationListRightBar() {
		return conversationListActionProvider != null
				&& conversationListActionProvider.onCustomConversationListRightavigationBarClick(context);
	}
}
