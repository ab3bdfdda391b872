package com.wellebex.gmubase.manager;

/**
 * 模块版本定义
 */
public class ModuleVersion {

    /**
     * 此模块版本号
     */
    public static String version = "2.8.0.20190828";

}
