/*
 * Holds a template's class name and the Bundle of its param values, as built by TemplateParser.
 */
package com.wellebex.gmubase.manager;

import android.os.Bundle;

/**
 * template.xml中的一个模板：类名与模板参数
 */
public class TemplateItem {

    private String classname;
    private Bundle bundle;

    public TemplateItem(String classname, Bundle bundle) {
        this.classname = classname;
        this.bundle = bundle;
    }

    public String getClassname() {
        return classname;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
