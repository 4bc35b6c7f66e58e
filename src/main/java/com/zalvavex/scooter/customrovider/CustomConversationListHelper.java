/*
 * Hooks conversation-list callbacks of the yuntongxun kit. Only the right navigation bar click
 * acts: while DemoDataConstance.isShowCustom is set it shows a toast and returns true. Every other
 * hook returns false, and the long-click menu returns null instead of a list of entries.
 */
package com.zalvavex.scooter.customrovider;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zalvavex.scooter.R;
import com.zalvavex.scooter.core.DemoDataConstance;
import com.yuntongxun.kitsdk.custom.provider.conversation.ECCustomConversationListActionProvider;
import com.yuntongxun.kitsdk.custom.provider.conversation.ECCustomConversationListUIProvider;
import com.yuntongxun.kitsdk.ui.chatting.model.ECConversation;
import com.yuntongxun.kitsdk.utils.ToastUtil;

import java.util.List;

public class CustomConversationListHelper implements ECCustomConversationListActionProvider, ECCustomConversationListUIProvider {

    @Override
    public List<String> getCustomConversationItemLongClickMenu(Fragment fragment, ECConversation ecConversation) {
        // Returns null rather than an empty list, so no custom menu entries come from here.
        return null;
    }

    @Override
    public boolean onCustomConversationItemClick(Context context, ECConversation ecConversation) {
        return false;
    }

    @Override
    public boolean onCustonConversationLongClick(Context context, ECConversation ecConversation) {
        return false;
    }

    @Override
    public boolean onCustomConversationMenuItemClick(Context context, ECConversation ecConversation, int i) {
        return false;
    }

    @Override
    public boolean onCustomConversationListRightavigationBarClick(Context context) {
        // Uses the same isShowCustom gate as CustomChatHelper but shows its own string. With the
        // flag off, it shows nothing and returns false.
        if(DemoDataConstance.isShowCustom) {
            ToastUtil.showMessage(context.getResources().getString(R.string.activity_clickevent));
            return true;
        }
        return false;
    }
}
