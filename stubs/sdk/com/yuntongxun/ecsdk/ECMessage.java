/* Stand-in for the chat kit's message type; the app's hooks only receive it. */
package com.yuntongxun.ecsdk;

public class ECMessage {
}
