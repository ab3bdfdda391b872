/*
 * Forwards JPush tag and alias results, as sequence number, error code and tag set, to
 * HLJPUSHManager.onTagAliasCallback, so both kinds of result take the same path.
 */
package com.wellebex.pushgmu;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 把JPush的标签与别名操作结果交给HLJPUSHManager
 */
public class TagAliasReceiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        HLJPUSHManager.onTagAliasCallback(jPushMessage.getSequence(), jPushMessage.getErrorCode(), jPushMessage.getTags());
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        HLJPUSHManager.onTagAliasCallback(jPushMessage.getSequence(), jPushMessage.getErrorCode(), jPushMessage.getTags());
    }
}
