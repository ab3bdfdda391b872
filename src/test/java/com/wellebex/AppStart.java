package com.wellebex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.pushgmu.HLJPUSHManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as its host: Robolectric creates the manifest's Application, then
 * the package's launch intent is started and what came up is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("launched activity: " + activity.getClass().getName());
        System.out.println("current page: " + HybridCore.getInstance().getPageManager().getCurrentPage());
        HLJPUSHManager.getInstance().registerPush(id -> System.out.println("push registration id: " + id));
    }
}
