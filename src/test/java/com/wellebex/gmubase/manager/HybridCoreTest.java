/*
 * Checks HybridCore against the application Robolectric creates. The tests cover single-instance
 * start-up, foreground callbacks driven by activities, stored and in-memory config, encrypted
 * values, and the app data and data set stores.
 */
package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;

import com.wellebex.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HybridCoreTest extends AppTestCase {

    @Test
    public void applicationStartsTheFrameworkAndRepeatsChangeNothing() {
        // There is no init call here because the instance must already exist with the Robolectric
        // application as its context. Later init calls, even with an Activity of that application,
        // must keep the same instance.
        HybridCore core = HybridCore.getInstance();
        assertSame(app(), core.getContext());
        HybridCore.initHybridFramework(app());
        HybridCore.initHybridFramework(Robolectric.buildActivity(Activity.class).create().get());
        assertSame(core, HybridCore.getInstance());
    }

    @Test
    public void initRejectsAnotherApplicationAndNull() {
        // A different Application object is refused with HybridCore's own exception, and null is
        // refused with IllegalArgumentException.
        assertThrows(HybridCore.InstantiationException.class, () -> HybridCore.initHybridFramework(new Application()));
        assertThrows(IllegalArgumentException.class, () -> HybridCore.initHybridFramework(null));
    }

    @Test
    public void appIsActivatedByTheFirstStartAndDeactivatedByTheLastStop() {
        List<String> events = new ArrayList<>();
        HybridCore.getInstance().registerAppStateCallbacks(new HybridCore.IAppStateCallback() {
            public void onActivated() {
                events.add("activated");
            }

            public void onDeactivated() {
                events.add("deactivated");
            }
        });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        // Two activities are running, so the first stop leaves one running and no deactivation
        // happens yet; the second stop reaches zero.
        first.stop();
        assertEquals(List.of("activated"), events);
        second.stop();
        assertEquals(List.of("activated", "deactivated"), events);
    }

    @Test
    public void configPersistsAndItsDocBaseMakesAbsolutePaths() {
        HybridCore core = HybridCore.getInstance();
        // Without a stored doc_base, the asset base is used.
        assertEquals("file:///android_asset/a.html", core.getAbsolutePath("a.html"));
        core.writeConfig("doc_base", "https://h/app/");
        assertEquals("https://h/app/", new HybridConfig(app()).getStringConfig("doc_base"));
        // Leading slashes are dropped before joining, and URLs that carry their own scheme stay as
        // they are.
        assertEquals("https://h/app/a.html", core.getAbsolutePath("//a.html"));
        assertEquals("gmu://detail", core.getAbsolutePath("gmu://detail"));
        core.deleteConfig("doc_base");
        assertNull(core.readConfig("doc_base"));
    }

    @Test
    public void encryptedValuesReadBackOnlyWithTheSameKeys() throws Exception {
        HybridCore core = HybridCore.getInstance();
        core.setEncryptKey1("key1-long");
        core.setEncryptKey2("key2");
        // openssl enc -des-ede3 -nosalt -a -K hex("key1-lonkey2\0\0\0\0key3\0\0\0\0")
        assertEquals("fqEVBhbwTTQ=", core.saveEncryptValue("token", "hello", "key3"));
        // The plain config holds the ciphertext itself.
        assertEquals("fqEVBhbwTTQ=", core.readConfig("token"));
        assertEquals("hello", core.getEncryptValue("token", "key3"));
        // A wrong key either fails on padding, which becomes null, or yields other text; both
        // cases pass.
        assertNotEquals("hello", decryptOrNull(core, "other"));
        core.setEncryptKey1("changed");
        assertNotEquals("hello", decryptOrNull(core, "key3"));
        // A missing entry reads as an empty string rather than an error.
        assertEquals("", core.getEncryptValue("absent", "key3"));
    }

    private static String decryptOrNull(HybridCore core, String key) {
        try {
            return core.getEncryptValue("token", key);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void memoryConfigIsKeptApartFromTheStoredConfig() {
        HybridCore core = HybridCore.getInstance();
        core.writeMemoryConfig("m", "1");
        assertEquals("1", core.readMemoryConfig("m"));
        // Memory config never reaches the stored config.
        assertNull(core.readConfig("m"));
        core.deleteMemoryConfig("m");
        assertNull(core.readMemoryConfig("m"));
    }

    @Test
    public void appDataAndDataSets() {
        HybridCore core = HybridCore.getInstance();
        core.writeAppDataForKey("user", 5);
        assertEquals(5, core.readAppDataForKey("user"));
        core.writeDataSet("s1", "a", "x");
        core.writeDataSet("s2", "a", "y");
        assertEquals("x", core.readDataSet("s1", "a"));
        // Removing one set must leave a key of the same name in another set intact.
        core.removeDataSet("s1");
        assertNull(core.readDataSet("s1", "a"));
        assertEquals("y", core.readDataSet("s2", "a"));
    }
}
