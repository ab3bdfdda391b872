package com.wellebex.pushgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wellebex.AppTestCase;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.ITagAliasResultListener;
import com.wellebex.hybrid.app.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestCase {

    private final HLJPUSHManager push = HLJPUSHManager.getInstance();
    private final List<String> results = new ArrayList<>();
    /**
     * Records each result as code:tags, copying the tags into a TreeSet so they print sorted, e.g.
     * {c, b} becomes 0:[b, c]; a null tag set gives 0:null, as every set, add, delete and clean
     * result carries.
     */
    private final ITagAliasResultListener listener =
            (code, message, tags) -> results.add(code + ":" + (tags == null ? null : new TreeSet<>(tags)));

    /**
     * Fakes a broadcast the JPush SDK would deliver: the action is
     * cn.jpush.android.intent.<action> and the JSON payload goes under cn.jpush.android.EXTRA;
     * setPackage keeps it to this app's receivers.
     */
    private void send(String action, String extra) {
        app().sendBroadcast(new Intent("cn.jpush.android.intent." + action).setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extra));
        idle();
    }

    @Test
    public void applicationStartsPushAndRegisterAnswersTheId() {
        // A one-slot array lets the lambda store the id, since a local captured by a lambda must
        // be effectively final.
        String[] registered = new String[1];
        push.registerPush(id -> registered[0] = id);
        // No idle() comes before this, so the callback is expected to have run before registerPush
        // returned; the stub's getRegistrationID gives an empty string when no id is stored.
        assertFalse(registered[0].isEmpty());
        assertEquals(registered[0], push.getRegistrationID());
    }

    @Test
    public void stopAndStartPushService() {
        // Push is expected to be running at the start of each test; the two calls flip what isStop
        // reports.
        assertFalse(push.isStop());
        push.stopPushService();
        assertTrue(push.isStop());
        push.startPushService();
        assertFalse(push.isStop());
    }

    @Test
    public void aliasResultsReachTheirListeners() {
        push.setAlias("user1", listener);
        push.deleteAlias("user1", listener);
        push.cleanAlias(listener);
        idle();
        // Each of the three alias operations is answered with code 0 and no tags, in call order.
        assertEquals(List.of("0:null", "0:null", "0:null"), results);
    }

    @Test
    public void tagResultsReachTheirListenersAndGetAllTagsHasTheTagsHeld() {
        push.setTags(Set.of("a", "b"), listener);
        push.addTags(Set.of("c"), listener);
        push.deleteTags(Set.of("a"), listener);
        push.getAllTags(listener);
        push.cleanTags(listener);
        push.getAllTags(listener);
        idle();
        // Traced through the stub: set {a, b}, add c gives {a, b, c}, delete a leaves {b, c}, so
        // the first getAllTags reports 0:[b, c]; after cleanTags the second reports 0:[].
        assertEquals(List.of("0:null", "0:null", "0:null", "0:[b, c]", "0:null", "0:[]"), results);
    }

    @Test
    public void moreThanAThousandTagsFail() {
        Set<String> tags = new HashSet<>();
        // i runs from 0 to 1000 inclusive, making 1001 tags, one over the stub's limit of 1000, so
        // the add is refused with error 6018 and only the message the manager builds from it is
        // recorded.
        for (int i = 0; i <= 1000; i++) {
            tags.add("t" + i);
        }
        push.addTags(tags, (code, message, held) -> results.add(message));
        idle();
        assertEquals(List.of("Failed to add tags, tags is exceed limit need to clean, errorCode:6018"), results);
    }

    @Test
    public void receivedPushesReachTheCallBack() {
        // Any broadcast still pending from setup is handled here first, so it is not recorded once
        // the callback is set.
        idle();
        List<String> seen = new ArrayList<>();
        push.setReceivePushCallBack(new HLPushReceiveCallBack() {
            public void onResult(String action, Bundle bundle) {
                seen.add("result " + action);
            }

            public void onAction(String action, Bundle bundle) {
                seen.add("action " + action);
            }
        });
        // Every action but NOTIFICATION_OPENED is expected at onResult and the opened one at
        // onAction, each with its full action string and in the order sent.
        for (String action : new String[] {"REGISTRATION", "MESSAGE_RECEIVED", "NOTIFICATION_RECEIVED",
                "ACTION_RICHPUSH_CALLBACK", "NOTIFICATION_OPENED"}) {
            send(action, "{}");
        }
        String prefix = "cn.jpush.android.intent.";
        assertEquals(List.of("result " + prefix + "REGISTRATION", "result " + prefix + "MESSAGE_RECEIVED",
                "result " + prefix + "NOTIFICATION_RECEIVED", "result " + prefix + "ACTION_RICHPUSH_CALLBACK",
                "action " + prefix + "NOTIFICATION_OPENED"), seen);
    }

    @Test
    public void openedNotificationOpensItsUrlInTheCurrentPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a page open, a url in the payload is expected to be opened from that page, as data
        // of the next activity it starts.
        send("NOTIFICATION_OPENED", "{\"url\":\"https://h/news\"}");
        assertEquals("https://h/news", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void openedNotificationInTheBackgroundBringsTheCurrentTaskBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reports this app's process as cached through the ActivityManager shadow, so the app
        // looks to be in the background when the notification is opened.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app().getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        send("NOTIFICATION_OPENED", "{\"url\":\"gmu://detail\"}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TASK must be unset: the existing task is brought back rather than cleared.
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void openedNotificationWithNoPageStartsTheLauncherWithTheUrl() {
        send("NOTIFICATION_OPENED", "{\"url\":\"gmu://detail\"}");
        // No activity was set up, so the start is read from the application's shadow, and the url
        // is expected to be kept under jumpto in the gmu preferences.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("gmu://detail", app().getSharedPreferences("gmu", 0).getString("jumpto", null));
    }

    @Test
    public void openedNotificationWithoutJsonOpensNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        send("NOTIFICATION_OPENED", "not json");
        // A second broadcast carries no cn.jpush.android.EXTRA at all; neither it nor the non-JSON
        // payload may start an activity.
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 1));
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
