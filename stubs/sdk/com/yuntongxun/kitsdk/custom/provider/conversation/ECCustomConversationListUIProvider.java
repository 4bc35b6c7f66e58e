/* Stand-in for the chat kit's conversation list UI hook type. */
package com.yuntongxun.kitsdk.custom.provider.conversation;

public interface ECCustomConversationListUIProvider {
}
