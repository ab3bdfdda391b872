/*
 * Drives page handling through HybridCore with Robolectric activities. The tests cover opening
 * templates as activities with arguments, request codes and animations, wrapping fragment
 * templates, closing pages on the stack, switching tabs, and the jumpto and URL routing in
 * MainActivity and GmuManager. The tests' template.xml maps detail to MainActivity with a title
 * param, and page to PageFragment.
 */
package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;

import com.wellebex.AppTestCase;
import com.wellebex.PageFragment;
import com.wellebex.hybrid.app.FragmentWrapperActivity;
import com.wellebex.hybrid.app.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PagesTest extends AppTestCase {

    /**
     * A TabActivity subclass, so that switchToTab has a TabHost to drive.
     */
    public static class Tabs extends TabActivity {
    }

    private static MainActivity page(String templateName) {
        // hl_key_template_name is the extra that PageManager.back(pageId) compares. setup() runs
        // through onResume, so MainActivity also checks its jumpto link.
        Intent intent = new Intent().putExtra("hl_key_template_name", templateName);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void openPageStartsTheTemplatesActivity() throws Exception {
        MainActivity main = page("main");
        // Config values are stored as text, and the assertion below expects this one parsed into
        // the enter transition.
        HybridCore.getInstance().writeConfig("anim_in", "17432576");
        HybridCore.getInstance().openPage("detail", new JSONObject().put("a", "1"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("detail", intent.getStringExtra("hl_key_template_name"));
        // The JSON arguments travel as one string extra, and template params such as title become
        // extras too.
        assertEquals("{\"a\":\"1\"}", intent.getStringExtra("hl_key_argument"));
        assertEquals("Detail", intent.getStringExtra("title"));
        assertEquals(17432576, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        HybridCore.getInstance().openPage("undefined", null);
        // An unknown template starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void requestCodeAndAnimationsFromTheArguments() {
        MainActivity main = page("main");
        HybridCore.getInstance().writeConfig("anim_out", "17432577");
        Bundle arguments = new Bundle();
        arguments.putInt("hl_key_request_code", 7);
        arguments.putInt("hl_key_anim_out", 17432578);
        // Arguments take priority: request code 7 means startActivityForResult, and exit animation
        // 17432578 overrides the stored 17432577.
        HybridCore.getInstance().openPage("detail", null, arguments);
        assertEquals(7, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertEquals(17432578, shadowOf(main).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void fragmentTemplateIsShownInTheWrapper() {
        MainActivity main = page("main");
        HybridCore.getInstance().openPage("page", null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The wrapper instantiates the class named in bundle_key_fragment_class with the intent
        // extras as its arguments, so the template name carries over.
        FragmentWrapperActivity wrapper = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        Fragment fragment = wrapper.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof PageFragment);
        assertEquals("page", fragment.getArguments().getString("hl_key_template_name"));
    }

    @Test
    public void backClosesPagesFromTheTop() {
        PageManager pages = HybridCore.getInstance().getPageManager();
        // Each created activity is pushed, which gives the stack [a:x, b:y, c:x, d:z].
        Activity a = page("x");
        Activity b = page("y");
        Activity c = page("x");
        Activity d = page("z");
        // No page has the template none, so nothing closes.
        HybridCore.getInstance().back("none");
        assertSame(d, pages.getCurrentPage());
        // The newest x page is c, so only d above it finishes and c stays.
        HybridCore.getInstance().back("x");
        assertTrue(d.isFinishing());
        assertFalse(c.isFinishing());
        HybridCore.getInstance().back();
        assertTrue(c.isFinishing());
        assertSame(b, pages.getCurrentActivity());
        // Pops a and b, which leaves the stack empty.
        HybridCore.getInstance().clearAllPages();
        assertTrue(a.isFinishing() && b.isFinishing());
        assertNull(pages.getCurrentPage());
    }

    @Test
    public void destroyedActivityLeavesTheStackUnlessPagesAreCustom() {
        PageManager pages = HybridCore.getInstance().getPageManager();
        // A destroyed activity is taken off the stack again.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertNull(pages.getCurrentPage());
        // Passing true leaves pages untracked, so the caller must add them itself.
        HybridCore.initHybridFramework(app(), true);
        MainActivity main = page("main");
        assertNull(pages.getCurrentPage());
        pages.addPage(main);
        assertSame(main, pages.getCurrentActivity());
    }

    @Test
    public void switchToTabSelectsTheTab() {
        Tabs tabs = Robolectric.buildActivity(Tabs.class).setup().get();
        TabHost host = tabs.getTabHost();
        for (String tag : new String[] {"a", "b"}) {
            host.addTab(host.newTabSpec(tag).setIndicator(tag).setContent(t -> new View(tabs)));
        }
        // Index 1 is the second tab, b.
        HybridCore.getInstance().switchToTab(1);
        assertEquals(1, host.getCurrentTab());
    }

    @Test
    public void mainActivityOpensTheJumpToUrl() {
        SharedPreferences sp = app().getSharedPreferences("gmu", 0);
        // The link is stored before the activity is built, since MainActivity reads jumpto in
        // onResume.
        sp.edit().putString("jumpto", "gmu://detail?x=1").apply();
        MainActivity main = page("main");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("detail", intent.getStringExtra("hl_key_template_name"));
        assertEquals("{\"x\":\"1\"}", intent.getStringExtra("hl_key_argument"));
        // The link is consumed, so a later resume can't open it again.
        assertFalse(sp.contains("jumpto"));
    }

    @Test
    public void openGmuHandsWebUrlsToTheSystemAndIgnoresOthers() {
        MainActivity main = page("main");
        // Only the gmu, http and https schemes are handled, so the ftp link is logged and dropped.
        GmuManager.getInstance().openGmu(main, "ftp://h/x");
        assertNull(shadowOf(main).getNextStartedActivity());
        GmuManager.getInstance().openGmu(main, "https://h/x");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://h/x", intent.getDataString());
    }
}
