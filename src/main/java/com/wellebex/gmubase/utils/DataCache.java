/*
 * Provides two static in-memory stores: a flat key-to-object map, and named sets of such maps that
 * are created on first write. Nothing is synchronized, and reading an unknown set or key gives
 * null.
 */
package com.wellebex.gmubase.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的App数据与数据集缓存，进程结束即丢失
 */
public class DataCache {

    private static Map<String, Object> mAppData = new HashMap<String, Object>();
    private static Map<String, Map<String, Object>> mDataSets = new HashMap<String, Map<String, Object>>();

    public static Object readAppDataForKey(String key) {
        return mAppData.get(key);
    }

    public static void writeAppDataForKey(String key, Object value) {
        mAppData.put(key, value);
    }

    public static Object readDataSetWithSet(String set, String key) {
        Map<String, Object> dataSet = mDataSets.get(set);
        return dataSet == null ? null : dataSet.get(key);
    }

    public static void writeDataSet(String set, String key, Object value) {
        Map<String, Object> dataSet = mDataSets.get(set);
        if (dataSet == null) {
            dataSet = new HashMap<String, Object>();
            mDataSets.put(set, dataSet);
        }
        dataSet.put(key, value);
    }

    /**
     * Drops the whole set, so a later write to the same name starts an empty map.
     */
    public static void removeDataSet(String set) {
        mDataSets.remove(set);
    }
}
