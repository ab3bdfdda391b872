/*
 * Reads the shared gmu_preferences file. The static helpers reopen it through HybridCore's context
 * on each call, while an instance keeps the handle it was built with. Stored maps are
 * Java-serialized HashMaps kept as Base64 text.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wellebex.gmubase.manager.HybridCore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.List;

/**
 * App偏好设置，所有值存于同一个SharedPreferences文件
 */
public class SharedPreferencesManager {

    public static final String PREFERENCES_NAME = "gmu_preferences";
    private SharedPreferences mPreferences;

    public SharedPreferencesManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getDefault() {
        return new SharedPreferencesManager(HybridCore.getInstance().getContext()).mPreferences;
    }

    public static boolean containsKey(String key) {
        return getDefault().contains(key);
    }

    public static int getIntegerPreferenceSaveValue(String key) {
        // Gives 0 for an unset key, and a value stored as another type makes getInt throw
        // ClassCastException.
        return getDefault().getInt(key, 0);
    }

    /**
     * 读取以Java序列化后Base64文本保存的HashMap，没有时返回空map
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, List> getListMapDataFromSharePreference(String name) throws IOException, ClassNotFoundException {
        String text = mPreferences.getString(name, null);
        if (text == null || text.isEmpty()) {
            return new HashMap<String, List>();
        }
        // The text must be Base64 of ObjectOutputStream output. Bad Base64 makes decode throw
        // IllegalArgumentException, and other bytes fail with IOException or
        // ClassNotFoundException.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
        try {
            return (HashMap<String, List>) in.readObject();
        } finally {
            in.close();
        }
    }
}
