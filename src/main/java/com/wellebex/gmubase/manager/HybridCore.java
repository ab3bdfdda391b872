/*
 * Holds one process-wide framework object, created from an Application or Activity, that owns the
 * template parser, page manager and persistent config, and passes navigation, config, encryption
 * and cache calls on to them. Its constructor registers a lifecycle listener with the Application.
 * The listener feeds created and destroyed activities to the page manager unless a custom page
 * manager is flagged. It also counts started activities to tell registered listeners when the app
 * enters or leaves the foreground. initHybridFramework must run before getInstance, which
 * otherwise only logs and returns null, and openPage turns a template name into a launched
 * Activity or wrapped Fragment.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.wellebex.gmubase.utils.DataCache;
import com.wellebex.gmubase.utils.Encrypt3Des;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.app.SingletonManagerApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HybridCore {
    /**
     * Thrown when initHybridFramework is called with an Application other than the one the
     * existing instance was built for; its cause is always null.
     */
    public static class InstantiationException extends RuntimeException {
        public InstantiationException(String msg) {
            super(msg, null);
        }
    }

    private static final String TAG = "HybridCore";
    private static HybridCore instance = null;
    private TemplateParser templateParser;
    private PageManager mPageManager;
    private HybridConfig mConfig;
    private ArrayList<IAppStateCallback> mAppStateCallbacks = null;
    private Context mContext = null;
    public static final Pattern SCHEMA_PATTERN = Pattern.compile("^\\w+://", Pattern.CASE_INSENSITIVE);

    /**
     * Static, so values last for the process, are shared by any instance and are never written to
     * disk; it is a plain HashMap with no locking.
     */
    private static Map<String, String> mMemoryConfig = new HashMap<String, String>();

    /**
     * Publishes itself as the singleton before building its parts. The context must be an
     * Application because it is cast to one to register the listener; the listener field is
     * already set because field initialisers run before this body.
     */
    protected HybridCore(Context context) {
        HybridCore.instance = this;
        mContext = context.getApplicationContext();
        templateParser = new TemplateParser(mContext);
        mPageManager = new PageManager();
        mConfig = new HybridConfig(mContext);
        mAppStateCallbacks = new ArrayList<IAppStateCallback>();
        ((Application) context).registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
    }

    /**
     * Reduces the context to its Application. A second call with the same Application does
     * nothing, while a different one throws InstantiationException, so the framework stays bound
     * to one Application per process.
     */
    public static void initHybridFramework(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("HybridCore's context shouldn't be null!");
        }

        Application application = null;

        if (context instanceof Application) {
            application = (Application) context;
        } else if (context instanceof Activity) {
            application = ((Activity) context).getApplication();
        } else {
            throw new IllegalArgumentException("HybridCore's context need be Application or Activity!");
        }

        if (instance != null && instance.getContext() != application) {
            throw new InstantiationException("Error: HybridCore perhaps has already be instanced, it can't be " +
                    "instanced again!");
        } else if (instance == null) {
            instance = new HybridCore(application);
            if (instance == null) {
                throw new NullPointerException("Error: HybridCore can't be instanced, perhaps system resource " +
                        "is not enough!");
            }

            // Lets an Application that keeps a list of singletons hold a reference to this
            // instance.
            if (application instanceof SingletonManagerApplication) {
                ((SingletonManagerApplication) application).addSingleton(HybridCore.instance);
            }
        }

    }

    /**
     * The flag is applied after initialisation, so it also changes the page manager of an instance
     * that already existed.
     */
    public static void initHybridFramework(Context context, boolean hasCustomPageManager) {
        initHybridFramework(context);
        HybridCore.getInstance().getPageManager().setHasCustomPageManager(hasCustomPageManager);
    }

    public static HybridCore getInstance() {
        if (instance == null) {
            LogUtils.d(TAG, "Error: HybridCore is null, perhaps it be released because GC!");
        }

        return instance;
    }

    public Context getContext() {
        return this.mContext;
    }

    public HybridConfig getConfig() {
        return mConfig;
    }

    /**
     * Rebuilds the parser from the stored application context if the field was cleared, so callers
     * always receive a parser.
     */
    public TemplateParser getTemplateParser() {
        if (templateParser == null) {
            LogUtils.d(TAG, "Error: templateParser is null, perhaps it be released because GC!");
            templateParser = new TemplateParser(mContext);
        }

        return templateParser;
    }

    /**
     * Creates a fresh page manager when the field is null, so this never returns null.
     */
    public PageManager getPageManager() {
        if (mPageManager == null) {
            mPageManager = new PageManager();
        }

        return mPageManager;
    }

    // App激活失活事件
    public void registerAppStateCallbacks(IAppStateCallback callback) {
        mAppStateCallbacks.add(callback);
    }

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallback = new Application
            .ActivityLifecycleCallbacks() {
        // Counts activities that are started and not yet stopped; only the moves from 0 to 1 and
        // from 1 to 0 notify listeners. For example, A starts (0 to 1, onActivated), B starts (2),
        // A stops (1), then B stops (1 to 0, onDeactivated), so switching between activities never
        // toggles the state.
        private int mActiveActivityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Pages are tracked only when no custom page manager is flagged; otherwise this
            // listener adds none.
            if (!getPageManager().hasCustomPageManager()) {
                getPageManager().addPage(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

            if (mActiveActivityCount == 0) {
                Log.v(TAG, ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                // Null entries are skipped so that one null registration doesn't stop the
                // remaining callbacks.
                for (int i = 0; i < mAppStateCallbacks.size(); ++i) {
                    IAppStateCallback callback = mAppStateCallbacks.get(i);
                    if (callback != null) {
                        callback.onActivated();
                    }
                }
            }
            mActiveActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            mActiveActivityCount--;
            if (mActiveActivityCount == 0) {
                Log.v(TAG, ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                for (int i = 0; i < mAppStateCallbacks.size(); ++i) {
                    IAppStateCallback callback = mAppStateCallbacks.get(i);
                    if (callback != null) {
                        callback.onDeactivated();
                    }
                }
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Mirrors onActivityCreated so that each page tracked here is removed when its
            // activity is destroyed.
            if (!getPageManager().hasCustomPageManager()) {
                getPageManager().removePage(activity);
            }
        }
    };

    public interface IAppStateCallback {
        void onActivated();

        void onDeactivated();
    }

    /**
     * Uses the configured enter and exit animations unless the bundle carries "hl_key_anim_in" or
     * "hl_key_anim_out", whose values then win. It has to run right after an activity is started,
     * since overridePendingTransition applies to the transition that was just requested.
     */
    public void setCustomAnimations(Activity activity, Bundle bundle) {
        // 标准打开
        if (activity != null) {
            int anim_in = getConfig().getAnimIn();
            int anim_out = getConfig().getAnimOut();
            // 参数自带动画指定
            if (bundle != null && bundle.containsKey("hl_key_anim_in")) {
                anim_in = bundle.getInt("hl_key_anim_in", anim_in);
            }
            if (bundle != null && bundle.containsKey("hl_key_anim_out")) {
                anim_out = bundle.getInt("hl_key_anim_out", anim_out);
            }
            // 设置跳转动画
            activity.overridePendingTransition(anim_in, anim_out);
        }
    }

    public void back() {
        PageManager manager = this.getPageManager();
        if (manager != null)
            manager.back();
    }

    public void back(String pageId) {
        PageManager manager = this.getPageManager();
        if (manager != null)
            manager.back(pageId);
    }

    public String getAbsolutePath(String url) {
        if (url != null) {
            while (url.startsWith("/")) {
                url = url.substring(1);
            }

            Matcher m = SCHEMA_PATTERN.matcher(url);
            if (!m.find()) {
                url = getConfig().getDocBase() + url;
            }
        }
        return url;
    }

    /**
     * Sets a static field on Encrypt3Des, so the key applies to the whole process and not just to
     * this instance.
     */
    public void setEncryptKey1(String encryptKey1) {
        Encrypt3Des.sEncryptKey1 = encryptKey1;
    }

    public void setEncryptKey2(String encryptKey2) {
        Encrypt3Des.sEncryptKey2 = encryptKey2;
    }

    /**
     * Returns an empty string when the config lacks the key; otherwise decrypts the stored value
     * with the given key and lets any decryption failure propagate.
     */
    public String getEncryptValue(String key, String encryptKey) throws Exception {
        if (!HybridCore.getInstance().getConfig().containKey(key)) {
            return "";
        } else {
            return Encrypt3Des.decrypt(this.mConfig.getStringConfig(key), encryptKey);
        }
    }

    /**
     * Encrypts first, so a failed encryption throws before anything is stored; the ciphertext is
     * both saved under the key and returned.
     */
    public String saveEncryptValue(String key, String value, String encryptKey) throws Exception {
        String encryptValue = Encrypt3Des.encrypt(value, encryptKey);
        this.mConfig.setStringConfig(key, encryptValue);
        return encryptValue;
    }

    /**
     * The data-cache methods below delegate straight to DataCache's static methods and add no
     * logic of their own.
     */
    public Object readAppDataForKey(String key) {
        return DataCache.readAppDataForKey(key);
    }

    public void writeAppDataForKey(String key, Object value) {
        DataCache.writeAppDataForKey(key, value);
    }

    public Object readDataSet(String set, String key) {
        return DataCache.readDataSetWithSet(set, key);
    }

    public void writeDataSet(String set, String key, Object value) {
        DataCache.writeDataSet(set, key, value);
    }

    public void removeDataSet(String set) {
        DataCache.removeDataSet(set);
    }

    public String readConfig(String key) {
        return this.mConfig.getStringConfig(key);
    }

    public void writeConfig(String key, String value) {
        this.mConfig.setStringConfig(key, value);
    }

    public void deleteConfig(String key) {
        this.mConfig.deleteConfig(key);
    }

    /**
     * Memory config is separate from the persistent config: a key written here is not seen by
     * readConfig, and a missing key reads as null.
     */
    public String readMemoryConfig(String key) {
        return mMemoryConfig.get(key);
    }

    public void writeMemoryConfig(String key, String value) {
        mMemoryConfig.put(key, value);
    }

    public void deleteMemoryConfig(String key) {
        mMemoryConfig.remove(key);
    }

    /**
     * Switches only when the current page is a TabActivity; for any other page the call does
     * nothing, and the index goes straight to the TabHost.
     */
    public void switchToTab(int index) {
        PageManager pagemanager = HybridCore.getInstance().getPageManager();
        Activity tabActivity = (Activity) pagemanager.getCurrentPage(); //current activity of tab bar
        if (tabActivity instanceof TabActivity) {
            ((TabActivity) tabActivity).getTabHost().setCurrentTab(index);
        }
    }

    public void clearAllPages() {
        PageManager pagemanager = HybridCore.getInstance().getPageManager();
        if (pagemanager != null) {
            pagemanager.clearAllPages();
        }
    }

    /**
     * Opens the page without extra launch arguments.
     */
    public void openPage(String templateName, JSONObject parameters) {
        openPage(templateName, parameters, null);
    }

    /**
     * Launches from the page manager's current activity. It returns after logging when there is no
     * current activity, when the template is unknown, or when a class can't be loaded.
     */
    public void openPage(String templateName, JSONObject parameters, Bundle arguments) {
        FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        if (activity == null) {
            Log.e(TAG, "Current activity is null!");
            return;
        }

        TemplateItem page = HybridCore.getInstance().getTemplateParser().getTemplate(templateName);
        Intent intent = new Intent();
        if (arguments == null) {
            arguments = new Bundle();
        }
        try {
            Class<?> clazz = page == null ? null : Class.forName(page.getClassname());
            if (clazz == null) {
                Log.i(TAG, "undefined template '" + templateName + "'");
                return;
            } else {
                // A Fragment can't be started on its own, so the activity of the
                // "fragment_wrapper" template is launched instead and receives the fragment's
                // class name in its extras.
                if (Fragment.class.isAssignableFrom(clazz)) { // fragment
                    TemplateItem wrapper = HybridCore.getInstance().getTemplateParser().getTemplate("fragment_wrapper");
                    if (wrapper == null) {
                        Log.e(TAG, "fragment_wrapper activity is not defined in template.xml!");
                        Log.e(TAG, String.format("can't open template %s class is %s!", templateName, page.getClassname()));
                        return;
                    }
                    Class<?> wrapperclazz = Class.forName(wrapper.getClassname());
                    arguments.putString("bundle_key_fragment_class", page.getClassname());
                    intent.setClass(activity, wrapperclazz);
                    // Merge order decides which value wins on a clashing key: caller arguments
                    // first, then the wrapper's bundle, then the page's own bundle, and last the
                    // template name and parameters below.
                    arguments.putAll(wrapper.getBundle());
                } else { // activity
                    intent.setClass(activity, clazz);
                }
                arguments.putAll(page.getBundle());
            }
        } catch (ClassNotFoundException e) {
            LogUtils.d(TAG, "ClassNotFoundException: %s", templateName + "::" + page.getClassname());
            return;
        }
        arguments.putString("hl_key_template_name", templateName);
        if (parameters != null) {
            // Parameters travel as their JSON string form, not as a JSONObject.
            arguments.putSerializable("hl_key_argument", parameters.toString());
        }
        intent.putExtras(arguments);
        // A "hl_key_request_code" extra switches to startActivityForResult; the request code falls
        // back to 0 if the key doesn't hold an int.
        if (arguments.containsKey("hl_key_request_code") && activity != null) {
            // 需要返回值
            activity.startActivityForResult(intent, arguments.getInt("hl_key_request_code", 0));
        } else {
            activity.startActivity(intent);
        }

        // 设置进入动画等
        setCustomAnimations(activity, arguments);
    }
}
