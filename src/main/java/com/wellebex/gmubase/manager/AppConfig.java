/*
 * Static in-process string settings; setConfig replaces any earlier value for the same key.
 */
package com.wellebex.gmubase.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的模块配置
 */
public class AppConfig {

    private static Map<String, String> mConfig = new HashMap<String, String>();

    public static void setConfig(String key, String value) {
        mConfig.put(key, value);
    }
}
