/*
 * Stand-in for the JPush Android SDK, which no registry here serves and whose push server can't be
 * reached. Only the members this project calls. The device's registration id, stopped state, alias
 * and tags are kept in a SharedPreferences file; registration is announced with the
 * cn.jpush.android.intent.REGISTRATION broadcast, tag and alias results go to the app's
 * JPushMessageReceiver by broadcast. No message ever arrives from a server.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.service.JPushMessageReceiver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    static final int MAX_TAGS = 1000;
    static final int ERROR_TAGS_EXCEED_LIMIT = 6018;
    private static boolean sDebugMode = false;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void init(Context context) {
        String id = prefs(context).getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("registration_id", id).apply();
        }
        send(context, new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", id));
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /**
     * Unlike the JPush SDK, which sends alias and tag operations to its server and may report
     * network or server error codes, this stub only updates local preferences and reports code 0,
     * failing only a tag set over MAX_TAGS.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        sendResult(context, JPushMessageReceiver.KIND_ALIAS, sequence, 0, null);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        sendResult(context, JPushMessageReceiver.KIND_ALIAS, sequence, 0, null);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        saveTags(context, sequence, new HashSet<String>(tags));
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.addAll(tags);
        saveTags(context, sequence, all);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.removeAll(tags);
        saveTags(context, sequence, all);
    }

    public static void cleanTags(Context context, int sequence) {
        saveTags(context, sequence, new HashSet<String>());
    }

    public static void getAllTags(Context context, int sequence) {
        sendResult(context, JPushMessageReceiver.KIND_TAGS, sequence, 0, tags(context));
    }

    private static void saveTags(Context context, int sequence, Set<String> tags) {
        if (tags.size() > MAX_TAGS) {
            sendResult(context, JPushMessageReceiver.KIND_TAGS, sequence, ERROR_TAGS_EXCEED_LIMIT, null);
            return;
        }
        prefs(context).edit().putStringSet("tags", tags).apply();
        sendResult(context, JPushMessageReceiver.KIND_TAGS, sequence, 0, null);
    }

    private static Set<String> tags(Context context) {
        return new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
    }

    private static void sendResult(Context context, String kind, int sequence, int errorCode, Set<String> tags) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(JPushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(JPushMessageReceiver.EXTRA_SEQUENCE, sequence)
                .putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, errorCode);
        if (tags != null) {
            intent.putStringArrayListExtra(JPushMessageReceiver.EXTRA_TAGS, new ArrayList<String>(tags));
        }
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        if (sDebugMode) {
            Log.d("JPushInterface", intent.getAction() + " " + intent.getExtras());
        }
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_device", Context.MODE_PRIVATE);
    }
}
