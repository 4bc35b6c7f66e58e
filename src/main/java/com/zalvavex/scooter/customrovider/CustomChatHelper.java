/*
 * Hooks chat-screen callbacks of the yuntongxun kit. A portrait click and a right navigation bar
 * click each show a toast from a string resource and return true, but only when
 * DemoDataConstance.isShowCustom is set; otherwise they return false. The remaining hooks give
 * false or null.
 */
package com.zalvavex.scooter.customrovider;

import android.content.Context;

import com.zalvavex.scooter.R;
import com.zalvavex.scooter.core.DemoDataConstance;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.kitsdk.custom.provider.chat.ECCustomChatActionProvider;
import com.yuntongxun.kitsdk.custom.provider.chat.ECCustomChatPlusExtendProvider;
import com.yuntongxun.kitsdk.custom.provider.chat.ECCustomChatUIProvider;
import com.yuntongxun.kitsdk.utils.ToastUtil;

public class CustomChatHelper implements ECCustomChatUIProvider, ECCustomChatActionProvider, ECCustomChatPlusExtendProvider {

    @Override
    public boolean onMessagePortRaitClick(Context context, ECMessage ecMessage) {
        // With isShowCustom off, nothing is shown and false is returned.
        if(DemoDataConstance.isShowCustom) {
            ToastUtil.showMessage(context.getResources().getString(R.string.activity_buttonevent));
            return true;
        }
        return false;
    }

    @Override
    public boolean onCustomChatMessageItemLongClick(Context context, ECMessage ecMessage) {
        return false;
    }

    @Override
    public boolean onRightavigationBarClick(Context context, String s) {
        // Same gate as the portrait click, with a different toast string. The String argument is
        // not used.
        if(DemoDataConstance.isShowCustom) {
            ToastUtil.showMessage(context.getResources().getString(R.string.activity_chatevent));
            return true;
        }
        return false;
    }

    @Override
    public String[] getCustomPlusTitleArray(Context context) {
        // No custom titles or drawables are supplied, so both array methods return null.
        return null;
    }

    @Override
    public int[] getCustomPlusDrawableArray(Context context) {
        return null;
    }

    @Override
    public boolean onPlusExtendedItemClick(Context context, String s, int i) {
        return false;
    }
}
