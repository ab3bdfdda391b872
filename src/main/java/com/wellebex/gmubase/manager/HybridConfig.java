/*
 * Wraps one private SharedPreferences file that holds every setting as a string. Integer settings
 * are parsed when read, and the document base falls back to the asset folder when it is unset.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化的字符串配置，保存在一个SharedPreferences文件中
 */
public class HybridConfig {

    private static final String PREFERENCES_NAME = "hybrid_config";
    private SharedPreferences mPreferences;

    public HybridConfig(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean containKey(String key) {
        return mPreferences.contains(key);
    }

    public String getStringConfig(String key) {
        return mPreferences.getString(key, null);
    }

    public void setStringConfig(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background.
        mPreferences.edit().putString(key, value).apply();
    }

    public void deleteConfig(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public String getDocBase() {
        String docBase = getStringConfig("doc_base");
        return docBase == null ? "file:///android_asset/" : docBase;
    }

    public int getAnimIn() {
        return getIntConfig("anim_in");
    }

    public int getAnimOut() {
        return getIntConfig("anim_out");
    }

    private int getIntConfig(String key) {
        String value = getStringConfig(key);
        // An unset key gives 0, and a stored value that isn't a decimal integer makes parseInt
        // throw NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }
}
