/*
 * At process start, initialises HybridCore with the application and starts the JPush module.
 * Objects passed to addSingleton stay in a list for as long as the application lives.
 */
package com.wellebex.hybrid.app;

import android.app.Application;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.pushgmu.HLJPUSHManager;

import java.util.ArrayList;
import java.util.List;

/**
 * App的Application：持有各单例的强引用，避免被GC回收，并启动框架与推送服务
 */
public class SingletonManagerApplication extends Application {

    private List<Object> mSingletons = new ArrayList<Object>();

    public void addSingleton(Object singleton) {
        mSingletons.add(singleton);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HybridCore.initHybridFramework(this);
        HLJPUSHManager.getInstance().initPushService(this);
    }
}
