/*
 * On every resume, reads and deletes the pending jumpto link, then hands a non-empty one to
 * GmuManager.openGmu.
 */
package com.wellebex.hybrid.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuManager;

/**
 * 主页面（"main"模板）：打开推送留在SharedPreferences "gmu"的"jumpto"中的链接
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("gmu", Context.MODE_PRIVATE);
        String url = sp.getString("jumpto", "");
        // The link is removed before it is opened, so it fires only once even when this page
        // resumes again.
        sp.edit().remove("jumpto").apply();
        if (!TextUtils.isEmpty(url)) {
            GmuManager.getInstance().openGmu(this, url);
        }
    }
}
