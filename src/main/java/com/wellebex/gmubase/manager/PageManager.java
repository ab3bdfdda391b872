/*
 * Keeps a stack of open pages, either Activities or support Fragments, with the newest last.
 * Closing pops from the end and either finishes an Activity or removes a Fragment through a
 * transaction. back(pageId) finds the newest page whose intent extras or arguments name that
 * template and closes everything above it. The custom flag is only stored and reported here.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

/**
 * 打开的页面栈（Activity或Fragment），最新的页面在栈顶
 */
public class PageManager {

    private ArrayList<Object> mPages = new ArrayList<Object>();
    private boolean mHasCustomPageManager = false;

    public void setHasCustomPageManager(boolean hasCustomPageManager) {
        mHasCustomPageManager = hasCustomPageManager;
    }

    public boolean hasCustomPageManager() {
        return mHasCustomPageManager;
    }

    public void addPage(Object page) {
        mPages.add(page);
    }

    public void removePage(Object page) {
        // Removes only the first equal entry, and a page that isn't present is ignored.
        mPages.remove(page);
    }

    public Object getCurrentPage() {
        return mPages.isEmpty() ? null : mPages.get(mPages.size() - 1);
    }

    public FragmentActivity getCurrentActivity() {
        Object page = getCurrentPage();
        if (page instanceof Fragment) {
            return ((Fragment) page).getActivity();
        }
        // A detached Fragment gives null from getActivity, and an Activity that isn't a
        // FragmentActivity also gives null.
        return page instanceof FragmentActivity ? (FragmentActivity) page : null;
    }

    public void back() {
        if (!mPages.isEmpty()) {
            finishPage(mPages.remove(mPages.size() - 1));
        }
    }

    /**
     * 关闭以pageId模板打开的最新页面之上的所有页面，没有这样的页面时不关闭
     */
    public void back(String pageId) {
        for (int i = mPages.size() - 1; i >= 0; i--) {
            if (pageId != null && pageId.equals(getTemplateName(mPages.get(i)))) {
                // Example: for the stack [x, y, x, z] and pageId x, the loop stops at index 2 and
                // pops until three pages remain, so only z closes.
                while (mPages.size() > i + 1) {
                    back();
                }
                return;
            }
        }
    }

    public void clearAllPages() {
        while (!mPages.isEmpty()) {
            back();
        }
    }

    private static String getTemplateName(Object page) {
        Bundle extras = null;
        if (page instanceof Activity) {
            extras = ((Activity) page).getIntent().getExtras();
        } else if (page instanceof Fragment) {
            extras = ((Fragment) page).getArguments();
        }
        return extras == null ? null : extras.getString("hl_key_template_name");
    }

    private static void finishPage(Object page) {
        if (page instanceof Activity) {
            ((Activity) page).finish();
        } else if (page instanceof Fragment) {
            Fragment fragment = (Fragment) page;
            fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }
}
