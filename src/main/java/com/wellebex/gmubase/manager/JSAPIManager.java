/*
 * Decides whether a web page may call a JS bridge API. When the permission switch is off, every
 * call is allowed. When it is on, pages loaded from the local stream directory or from a fallback
 * host are checked against a per-package allow list kept in shared preferences. Any other page is
 * allowed unless the main module config sets disableH5JSAPI. Class initialisation reads the
 * HybridCore context, so HybridCore must be initialised before this class is first used.
 */
package com.wellebex.gmubase.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * JsAPI权限拦截器,注入到app中的jsbridge,请求的时候会通过调用requestAction方法判断是否有权限,有权限再进行JsApi请求，否则拦截
 */

public class JSAPIManager {
    /**
     * Absolute path of the stream folder under the app's files directory; isStreamUrl compares
     * file URLs against it.
     */
    private static String StreamDirectory = HybridCore.getInstance().getContext().getFilesDir().getAbsoluteFile() + "/stream";
    private static JSAPIManager mInstance = null;
    private JSONObject mGmuConfig = null; //配置文件

    public static HashMap<String, List> offlineVersionJsApiMap = new HashMap<>();

    /**
     * Creates the instance on first use; synchronized so that concurrent first calls create only
     * one.
     */
    public static synchronized JSAPIManager getInstance() {
        if (mInstance == null) {
            mInstance = new JSAPIManager();
        }
        return mInstance;
    }

    //判断当前方法是否有权限调用，有权限返回true,没有权限返回false
    //需要提供的参数： 当前页面的url,请求的方法名
    public boolean requestAction(String currentUrl, String action) {
        boolean jsapiPerSwitch = getPermissionSwitch();
        if (jsapiPerSwitch) {
            if (TextUtils.isEmpty(currentUrl)) {
                return false;
            }
            if (isStreamUrl(Uri.parse(currentUrl)) || currentUrl.startsWith("http://fallback") || currentUrl.startsWith("https://fallback")) {
                //需要判断当前是否离线页面，获取离线页面名称或离线包名构造传递给requestOfflinePagePermission
                return requestOfflinePagePermission(currentUrl, action);
            } else {
                //如果不是离线页面，需要判断当前权限开关选项(禁用或启用H5JsApi)
                return requestNormalPagePermission();
            }
        } else {
            return true;
        }
    }

    //获取当前离线包权限开关
    public boolean getPermissionSwitch() {
        //获取jsapi权限是否开启
        if (SharedPreferencesManager.containsKey("jsapiPerSwitch")) {
            int jsAPILock = SharedPreferencesManager.getIntegerPreferenceSaveValue("jsapiPerSwitch");
            return (jsAPILock == 1);
        } else {
            mGmuConfig = GmuManager.getInstance().loadGmuConfig("main");
            if (mGmuConfig != null) {
                JSONObject config = mGmuConfig.optJSONObject("config");
                if (config != null) {
                    return config.optBoolean("jsapiPerSwitch", false);
                }
            }
            return false;
        }
    }

    //判断当前离线包是否有权限调用
    public boolean requestOfflinePagePermission(String currentUrl, String action) {
        try {
            // 由于离线包获取的url为file，和fallback两种形式
            String widgetID = "";
            String version = "";
            String domain = "";

            Uri uri = Uri.parse(currentUrl);
            if (isStreamUrl(uri)) {                        // 离线包路径
                // Cuts from the first "stream/" so that the next two segments are the package id
                // and version: ".../files/stream/w1/1.0/index.html" splits into "stream", "w1",
                // "1.0", and so on.
                String str = currentUrl.substring(currentUrl.indexOf("stream/"));
                widgetID = str.split("/")[1];
                version = str.split("/")[2];

            } else if (isFallbackHost(uri)) {       // 当前页面为fallback
                // The encoded path starts with "/", so split yields an empty first element and the
                // id and version sit at indexes 2 and 3: "/x/w1/1.0/a.html" gives "w1" and "1.0".
                // A shorter path throws ArrayIndexOutOfBoundsException, which is caught below and
                // yields false.
                String str = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
                widgetID = str.split("/")[2];
                version = str.split("/")[3];
            } else {
                return false;
            }

            domain = widgetID + ".vhost.light.com";

            LogUtils.d("jsapi", "widgetID = " + widgetID);
            LogUtils.d("jsapi", "version = " + version);
            LogUtils.d("jsapi", "domain = " + domain);

            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(HybridCore.getInstance().getContext());
            String mapName = "light_jsapiPermission_map";
            HashMap<String, List> resultMap = sharedPreferencesManager.getListMapDataFromSharePreference(mapName);

            // The allow list is keyed by the built domain joined to the version with "_", so each
            // package version has its own list, and the action must match an entry exactly.
            String preKey = domain + "_" + version;
            if (resultMap.containsKey(preKey)) {
                List tmpList = resultMap.get(preKey);
                if (tmpList.contains(action)) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Any caught failure falls through to here and denies the call.
        return false;
    }

    /**
     * Accepts only file URLs whose path, ignoring leading slashes on both sides, lies inside the
     * stream directory and holds no "/../" segment, so a path that climbs out of that folder is
     * not treated as offline.
     */
    private static boolean isStreamUrl(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getSchemeSpecificPart() == null) {
            return false;
        }
        String path = uri.getSchemeSpecificPart();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String base = StreamDirectory;
        while (base.startsWith("/")) {
            base = base.substring(1);
        }
        return path.startsWith(base + "/") && !path.contains("/../");
    }

    private static boolean isFallbackHost(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Only http or https URLs with a host qualify, and the host must equal one of two fixed
        // names, ignoring case.
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        return host.equalsIgnoreCase("fallback.alpha.example") || host.equalsIgnoreCase("fallback.beta.example");
    }

    //判断当前非离线包的页面是否有权限调用,(禁用jsapi/启用jsapi)
    public boolean requestNormalPagePermission() {
        // Allows by default: only an explicit true for "disableH5JSAPI" inside the main config's
        // "config" object denies the call.
        mGmuConfig = GmuManager.getInstance().loadGmuConfig("main");
        if (mGmuConfig != null) {
            JSONObject config = mGmuConfig.optJSONObject("config");
            if (config != null) {
                boolean disableH5JSAPI = config.optBoolean("disableH5JSAPI", false);
                if (disableH5JSAPI) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return true;
    }

}
