/*
 * Declares the push-platform operations that a push module implements: starting and stopping the
 * service, registration with a callback that receives the registration ID, a receive callback, and
 * alias and tag edits whose outcomes come back through ITagAliasResultListener. The static slot
 * holds whichever implementation was last passed to setPushManager.
 */
package com.wellebex.gmubase.Interface;

import android.content.Context;

import java.util.Set;

/**
 * 推送平台的统一接口，各推送模块实现它并通过setPushManager登记
 */
public abstract class AbstractPushManager {

    private static AbstractPushManager mPushManager = null;

    /**
     * The last call wins, and passing null empties the slot.
     */
    public static void setPushManager(AbstractPushManager pushManager) {
        mPushManager = pushManager;
    }

    public abstract void initPushService(Context context);

    public abstract void initPushService(Context context, int resId);

    public abstract void registerPush(HLPushRegisterCallBack c);

    public abstract void setReceivePushCallBack(HLPushReceiveCallBack c);

    public abstract String getRegistrationID();

    public abstract void stopPushService();

    public abstract void startPushService();

    public abstract boolean isStop();

    public abstract void setAlias(String alias, ITagAliasResultListener l);

    public abstract void deleteAlias(String alias, ITagAliasResultListener l);

    public abstract void cleanAlias(ITagAliasResultListener l);

    public abstract void setTags(Set<String> tags, ITagAliasResultListener l);

    public abstract void addTags(Set<String> tags, ITagAliasResultListener l);

    public abstract void deleteTags(Set<String> tags, ITagAliasResultListener l);

    public abstract void cleanTags(ITagAliasResultListener l);

    public abstract void getAllTags(ITagAliasResultListener l);
}
