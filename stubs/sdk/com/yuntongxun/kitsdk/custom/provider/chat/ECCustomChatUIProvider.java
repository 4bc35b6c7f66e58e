/* Stand-in for the chat kit's chat screen UI hook type. */
package com.yuntongxun.kitsdk.custom.provider.chat;

public interface ECCustomChatUIProvider {
}
