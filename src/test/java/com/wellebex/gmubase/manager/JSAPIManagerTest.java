/*
 * Exercises JSAPIManager.requestAction with permission data written straight into gmu_preferences,
 * in the format SharedPreferencesManager reads. The cases cover the switch turned off, offline
 * widget pages, fallback hosts, paths that only look offline, and the main gmu config.
 */
package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.wellebex.AppTestCase;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class JSAPIManagerTest extends AppTestCase {

    private boolean requestAction(String url, String action) {
        return JSAPIManager.getInstance().requestAction(url, action);
    }

    /**
     * The app's files directory plus "/stream", as JSAPIManager fixed it when its class was loaded:
     * Robolectric gives each test another files directory, while the class stays loaded.
     */
    private String stream() throws Exception {
        Field streamDirectory = JSAPIManager.class.getDeclaredField("StreamDirectory");
        streamDirectory.setAccessible(true);
        return "file://" + streamDirectory.get(null);
    }

    /** Turns the switch on and lets widget w1 at version 2.0 call "share" alone. */
    private void allowShareForW1() throws Exception {
        HashMap<String, List> map = new HashMap<>();
        // The key carries widget w1 and version 2.0, the same pair as the /w1/2.0/ path segments
        // in the URLs below.
        map.put("w1.vhost.light.com_2.0", new ArrayList<>(List.of("share")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(map);
        }
        // Base64.DEFAULT matches the flag SharedPreferencesManager decodes with. apply() updates
        // the in-memory preferences at once, so the next check already sees them.
        app().getSharedPreferences(SharedPreferencesManager.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt("jsapiPerSwitch", 1)
                .putString("light_jsapiPermission_map", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
                .apply();
    }

    @Test
    public void everyActionIsAllowedWithTheSwitchOff() throws Exception {
        assertTrue(requestAction("", "pay"));
        // With no switch stored, both an empty URL and an offline page may call any action.
        assertTrue(requestAction(stream() + "/w1/2.0/index.html", "pay"));
    }

    @Test
    public void offlinePagesGetOnlyTheirListedActions() throws Exception {
        allowShareForW1();
        assertTrue(requestAction(stream() + "/w1/2.0/index.html", "share"));
        // Only listed actions pass, and another version of the same widget gets nothing.
        assertFalse(requestAction(stream() + "/w1/2.0/index.html", "pay"));
        assertFalse(requestAction(stream() + "/w1/3.0/index.html", "share"));
        // An empty URL is refused once the switch is on.
        assertFalse(requestAction("", "share"));
    }

    @Test
    public void fallbackPagesAreCheckedOnTheTwoFallbackHostsAlone() throws Exception {
        allowShareForW1();
        // On the alpha and beta hosts, the .../w1/2.0/ path is checked like an offline page, over
        // either https or http.
        assertTrue(requestAction("https://fallback.alpha.example/x/w1/2.0/a.html", "share"));
        assertFalse(requestAction("http://fallback.beta.example/x/w1/2.0/a.html", "pay"));
        // A third host, a fallback host with no widget path, and the bare stream directory are all
        // refused.
        assertFalse(requestAction("https://fallback.gamma.example/x/w1/2.0/a.html", "share"));
        assertFalse(requestAction("https://fallback.alpha.example/", "share"));
        assertFalse(requestAction(stream() + "/", "share"));
    }

    @Test
    public void siblingAndClimbingPathsAreNormalPages() throws Exception {
        allowShareForW1();
        // A sibling directory that shares the stream prefix and a path that climbs out with .. are
        // both treated as ordinary pages, which stay unrestricted.
        assertTrue(requestAction(stream() + "X/w1/2.0/index.html", "pay"));
        assertTrue(requestAction(stream() + "/../w1/2.0/index.html", "pay"));
        assertTrue(requestAction("https://other.example/", "pay"));
    }

    @Test
    public void mainConfigSetsTheSwitchUnlessPreferredAndCanDisableWebPages() throws Exception {
        // GmuManager hands out its cached JSONObject, so edits made here reach later readers. The
        // finally block resets it because that cache outlives each test.
        JSONObject config = GmuManager.getInstance().loadGmuConfig("main").getJSONObject("config");
        try {
            config.put("jsapiPerSwitch", true);
            // Turning the switch on in the config alone refuses empty URLs but leaves web pages
            // open.
            assertFalse(requestAction("", "pay"));
            assertTrue(requestAction("https://other.example/", "pay"));
            config.put("disableH5JSAPI", true);
            assertFalse(requestAction("https://other.example/", "pay"));
            app().getSharedPreferences(SharedPreferencesManager.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                    .putInt("jsapiPerSwitch", 0).apply();
            // A stored preference of 0 wins over the config switch.
            assertTrue(requestAction("", "pay"));
        } finally {
            config.put("jsapiPerSwitch", false).put("disableH5JSAPI", false);
        }
    }
}
