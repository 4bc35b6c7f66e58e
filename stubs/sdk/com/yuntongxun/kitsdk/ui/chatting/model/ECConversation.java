/* Stand-in for the chat kit's conversation type; the app's hooks only receive it. */
package com.yuntongxun.kitsdk.ui.chatting.model;

public class ECConversation {
}
