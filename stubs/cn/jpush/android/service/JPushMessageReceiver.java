/*
 * Stand-in for the JPush Android SDK's result receiver (see JPushInterface): it turns the stand-in's
 * result broadcasts into onTagOperatorResult and onAliasOperatorResult calls.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_TAGS = "tags";
    public static final String KIND_TAGS = "tags";
    public static final String KIND_ALIAS = "alias";

    /**
     * Every broadcast is read as a tag or alias result; the JPush SDK's receiver also delivers
     * messages, notifications and registration through further callbacks, which this stub lacks.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        ArrayList<String> tags = intent.getStringArrayListExtra(EXTRA_TAGS);
        JPushMessage message = new JPushMessage(intent.getIntExtra(EXTRA_SEQUENCE, 0),
                intent.getIntExtra(EXTRA_ERROR_CODE, 0), tags == null ? null : new HashSet<String>(tags));
        if (KIND_ALIAS.equals(intent.getStringExtra(EXTRA_KIND))) {
            onAliasOperatorResult(context, message);
        } else {
            onTagOperatorResult(context, message);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
