/*
 * Loads JSON configs from assets/gmu/ and routes URLs. A gmu link opens a template page through
 * HybridCore, with its query as JSON parameters, and a web link goes to the system viewer. Configs
 * are cached per name on the lazily created singleton, so every caller shares one JSONObject and
 * edits to it are seen by later callers.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.wellebex.gmubase.utils.LogUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * gmu配置（assets/gmu/&lt;name&gt;.json）与gmu协议的打开
 */
public class GmuManager {

    private static final String TAG = "GmuManager";
    private static GmuManager mInstance = null;
    /**
     * Null results are cached too, so a missing or broken file is tried and logged only once per
     * name.
     */
    private Map<String, JSONObject> mGmuConfigs = new HashMap<String, JSONObject>();

    public static synchronized GmuManager getInstance() {
        if (mInstance == null) {
            mInstance = new GmuManager();
        }
        return mInstance;
    }

    /**
     * 文件不存在或不是JSON时返回null
     */
    public JSONObject loadGmuConfig(String name) {
        if (!mGmuConfigs.containsKey(name)) {
            JSONObject config = null;
            try {
                InputStream in = HybridCore.getInstance().getContext().getAssets().open("gmu/" + name + ".json");
                try {
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole stream as one token. An empty file makes next() throw, and the catch
                    // turns that into a cached null.
                    config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "can't load gmu config " + name + ": " + e);
            }
            mGmuConfigs.put(name, config);
        }
        return mGmuConfigs.get(name);
    }

    /**
     * gmu://NAME?k=v 打开模板NAME，http(s)链接交给系统打开，其余忽略
     */
    public void openGmu(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("gmu".equalsIgnoreCase(scheme)) {
            JSONObject parameters = new JSONObject();
            try {
                for (String key : uri.getQueryParameterNames()) {
                    parameters.put(key, uri.getQueryParameter(key));
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "bad gmu parameters: " + url);
            }
            HybridCore.getInstance().openPage(uri.getHost(), parameters);
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            LogUtils.w(TAG, "unsupported url: " + url);
        }
    }
}
