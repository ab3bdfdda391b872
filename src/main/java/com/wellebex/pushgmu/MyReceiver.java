/*
 * Receives JPush broadcast intents, logs their extras and forwards registration, custom message,
 * notification received, notification opened and rich push intents to every callback added through
 * addCallBack, with opened notifications going to onAction and the rest to onResult. For an opened
 * notification it also reads a url from the payload JSON and steers the app. If the current page
 * is an AdWebGmuFragment type it only saves the url under "jumpto" in the "gmu" preferences. With
 * no current activity it relaunches the app. Otherwise it opens http or gmu links through
 * GmuManager and brings a background task forward. Connection and unknown intents are only logged,
 * and intents without extras are ignored.
 */
package com.wellebex.pushgmu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.TemplateItem;
import com.wellebex.gmubase.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private String tag = "PUSH.Receiver";
    /**
     * Static so callbacks added once stay registered across receiver instances.
     */
    private static ArrayList<HLPushReceiveCallBack> mCallBackList = null;

    public static void addCallBack(HLPushReceiveCallBack c){
    // The list is created on first use; null and already-present callbacks are skipped, so one
    // registered twice is notified once.
    if(mCallBackList == null) mCallBackList = new ArrayList<>();
        if(c != null && !mCallBackList.contains(c)) mCallBackList.add(c);
    }

    private void postCallback(String action, Bundle bundle){
      if(mCallBackList != null) {
        // Every registered callback is called in registration order with the same action and
        // bundle.
        int size = mCallBackList.size();
        for (int i = 0; i < size; i++) {
          // 打开通知的事件走onAction接口，其余走onResult
          if("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)){
            mCallBackList.get(i).onAction(action, bundle );
          }else {
            mCallBackList.get(i).onResult(action, bundle );
          }
        }
      }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        // Without extras nothing is logged or dispatched, not even the unhandled-intent message.
        if (bundle != null) {
            LogUtils.d(tag, "[MyReceiver] onReceive - " + action + ", extras: " + printBundle(bundle));
            if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                LogUtils.d(tag, "[MyReceiver] 接收Registration Id : " + regId);
                postCallback(action, bundle);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
                LogUtils.d(tag, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                postCallback(action, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
                LogUtils.d(tag, "[MyReceiver] 接收到推送下来的通知");
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                LogUtils.d(tag, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
                postCallback(action, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
                LogUtils.d(tag, "[MyReceiver] 用户点击打开了通知");

                // Callbacks are notified before any navigation, so they still run when navigation
                // returns early or throws.
                postCallback(action, bundle);

                // 建议用这个字段获取打开目标页面的url
                // 根据参数打开
                JSONObject args = null;
                // When the payload is missing or not JSON, the parse throws, leaving args null and
                // url empty; JSON without a url key also gives an empty url.
                String url = "";
                try {
                    args = new JSONObject(bundle.getString("cn.jpush.android.EXTRA", ""));
                    url = args.optString("url");
                } catch (JSONException e) {
                    LogUtils.d(tag, "推送中不含gmu协议！");
                }

                try {
                    // The current page is matched by simple class name; in that case the url, even
                    // an empty one, is only saved under "jumpto" and nothing is opened.
                    Object object = HybridCore.getInstance().getPageManager().getCurrentPage();
                    if (object != null && object.getClass().getSimpleName().contains("AdWebGmuFragment")) {
                        SharedPreferences sp = context.getSharedPreferences("gmu", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("jumpto", url);
                        editor.apply();
                    } else {
                        Activity currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                        // Navigation runs only for parsed JSON with a non-empty url; otherwise
                        // execution goes straight to the foreground check below.
                        if(args != null && !TextUtils.isEmpty(url)){

                            // With no current activity the app is relaunched and the method
                            // returns, skipping the foreground check.
                            if(currentActivity == null){
                                startMainActivity(context,url);
                                return;
                            }
                            if (url.startsWith("http")) {
                                GmuManager.getInstance().openGmu(currentActivity, url);
                            } else if (url.startsWith("www.")) {
                                LogUtils.e(tag, "[MyReceiver] 用户设置了错误的协议头：www，网页必须以http或https开头！");
                            } else if (url.startsWith("gmu")) {
                                TemplateItem page = HybridCore.getInstance().getTemplateParser().getTemplate("main");
                                String className = page.getClassname();
                                if (!currentActivity.getClass().getName().equals(className) && isTopActivity(currentActivity)) {
                                    GmuManager.getInstance().openGmu(currentActivity, url);
                                }
                            }
                        }
                        // Runs even for an empty url; when the app is not in the foreground its
                        // task is brought forward.
                        if (!isTopActivity(currentActivity)) {
                            resumeCurrentActivity(currentActivity, url);
                        }
                    }
                }catch(NullPointerException e)
                {
                    // Any NullPointerException above, such as a missing page manager or template,
                    // or a null activity reaching resumeCurrentActivity, falls back to relaunching
                    // the app with the url.
                    startMainActivity(context,url);
                }

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(action)) {
                LogUtils.d(tag, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
                postCallback(action, bundle);
            } else if("cn.jpush.android.intent.CONNECTION".equals(action)){
                // The connection flag is read from the intent, logged as a warning and not
                // forwarded to callbacks.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtils.w(tag, "[MyReceiver]" + action + " connected state change to "+connected);
            } else {
                LogUtils.d(tag, "[MyReceiver] Unhandled intent - " + action);
            }
        }
    }

    // 打印所有的 intent extra 数据
    private String printBundle(Bundle bundle) {
        // Notification ID and connection change keys are read with their own types and every other
        // key as a string; the payload is expanded per JSON key, so {"a":"1"} prints
        // "key:cn.jpush.android.EXTRA, value: [a - 1]", and an empty payload is only logged and
        // skipped.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    LogUtils.i(tag, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    LogUtils.e(tag, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }


    //判断是否运行在前台
    private boolean isTopActivity(Activity context) {
       // True only when some running process with foreground importance has exactly the package
       // name; a null activity or an empty process list gives false.
       boolean isTop = false;
        if(context != null) {
            String pkgName = context.getPackageName();
            ActivityManager am = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcessInfos = am.getRunningAppProcesses();
            if (runningProcessInfos.size() == 0)
            {
                return isTop;
            }
            for (ActivityManager.RunningAppProcessInfo process : runningProcessInfos)
            {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    if (process.processName.equals(pkgName))
                    {
                        isTop = true;
                        break;
                    }
                }
            }

        }
        return  isTop;
    }
    //从主页进去，像处理网页一样可以在进去还没有出来的时候退出。即：给页面一个跳转
    private void startMainActivity(Context context,String url){
        // The launch intent's flags clear any existing task and start a fresh one; the url is
        // saved under "jumpto" first, the same key the fragment branch writes.
        Intent startintent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        startintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        SharedPreferences sp = context.getSharedPreferences("gmu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("jumpto", url);
        editor.apply();
        context.startActivity(startintent);
    }
    //应用在后台则处理后返回。
    private void resumeCurrentActivity(Activity activity,String url){
        // Scans up to 30 running tasks and moves each one whose top activity belongs to this
        // package to the front; the last match's top class is kept.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(30);
        String className = "";
        String packageName = activity.getPackageName();
        for (int i = 0; i < task_info.size(); i++)
        {
            if (packageName.equals(task_info.get(i).topActivity.getPackageName()))
            {
               am.moveTaskToFront(task_info.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
                className = task_info.get(i).topActivity.getClassName();
        }
        }
        // With a url, the main template class replaces the scanned class as the target.
        if(!TextUtils.isEmpty(url)){
            TemplateItem page = HybridCore.getInstance().getTemplateParser().getTemplate("main");
            className = page.getClassname();
        }

        if (!TextUtils.isEmpty(className))
        {
            Intent intentgo = activity.getIntent();
            Bundle bundle = intentgo.getExtras();
            // The notification flag is added only when the activity's intent already carried
            // extras.
            if (bundle != null)
            {
                bundle.putBoolean("isFromNotifacation", true);
                intentgo.putExtras(bundle);
            }
            intentgo.setAction(Intent.ACTION_MAIN);
            intentgo.addCategory(Intent.CATEGORY_LAUNCHER);
            // The activity's own intent is reused as a launcher intent aimed at the chosen class;
            // if the class is not found, the intent is still flagged, the url saved and the
            // activity started without that component.
            try
            {
                // 设置Component为包名和类名
                intentgo.setComponent(new ComponentName(activity, Class.forName(className)));
            } catch (ClassNotFoundException e)
            {
                // 如果栈顶Activity的类没有定义
                e.printStackTrace();
            }
            intentgo.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            SharedPreferences sp = activity.getSharedPreferences("gmu", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("jumpto", url);
            editor.apply();
            activity.startActivity(intentgo);
        }
    }
}
