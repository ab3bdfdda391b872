/*
 * Adapts the JPush SDK to the AbstractPushManager contract; getInstance builds one shared instance
 * and registers it with AbstractPushManager. initPushService must run first, because every other
 * call does nothing while the stored context is null, and isStop then reports true. Each tag or
 * alias request takes the next value of a static counter, caches a TagAliasBean under it, and
 * passes the same number to JPush. onTagAliasCallback gets that number back as responseCode,
 * removes the bean, logs the outcome and reports it to the bean's listener, using getActionStr for
 * the verb in the message.
 */
package com.wellebex.pushgmu;

import android.content.Context;
import android.content.IntentFilter;

import cn.jpush.android.api.JPushInterface;

import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.HLPushRegisterCallBack;
import com.wellebex.gmubase.Interface.ITagAliasResultListener;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.LogUtils;

import java.util.HashMap;
import java.util.Set;

public class HLJPUSHManager extends AbstractPushManager {

  private Context mContext = null;
  private String registrationID = null;
  private IntentFilter filter = null;

  private static final String tag = "JPUSH";
  public static final int ACTION_ADD = 1;
  public static final int ACTION_SET = 2;
  public static final int ACTION_DELETE = 3;
  public static final int ACTION_CLEAN = 4;
  public static final int ACTION_GET = 5;
  private static int sequence = 1;
  private static HashMap<Integer, TagAliasBean> tagAliasActionCache = new HashMap<>();

  private static HLJPUSHManager mInstance = null;

  public HLJPUSHManager() {
    // Records under the config key push_extra the Intent extra name that carries the push payload
    // JSON, the same name MyReceiver parses the url from.
    AppConfig.setConfig("push_extra", "cn.jpush.android.EXTRA");
  }

  /**
   * Lazy creation: only the first call constructs the instance and hands it to
   * AbstractPushManager, so later calls return that registered object.
   */
  public static HLJPUSHManager getInstance() {
    if(mInstance == null) {
      mInstance = new HLJPUSHManager();
      AbstractPushManager.setPushManager(mInstance);
    }
    return mInstance;
  }

  /**
   * 推送服务初始化，调用推送平台对应的注册方法
   * @param context
   */
  @Override
  public void initPushService(Context context) {
    // Delegates with resId 0; the two-argument version does not read resId.
    initPushService(context, 0);
  }
  /**
   * 推送服务初始化，调用推送平台对应的注册方法
   * @param context
   */
  @Override
  public void initPushService(Context context, int resId)
  {
    if(context != null){
      // Keeps the application context rather than the caller's, so a passed Activity is not held
      // by this long-lived manager; JPush debug logging is switched on unconditionally.
      mContext = context.getApplicationContext();
      JPushInterface.setDebugMode(true);
      JPushInterface.init(mContext);
    }
  }

  /**
   * 推送服务注册
   * @param c  回调
   */
  @Override
  public void registerPush(HLPushRegisterCallBack c) {
    if(mContext != null)
    {
      // Caches whatever ID JPush holds now, so getRegistrationID stays null until this has run
      // with a context; the callback gets "" while no ID is assigned and is never called when the
      // context is null.
      registrationID = JPushInterface.getRegistrationID(mContext);
      if(registrationID.isEmpty()) {
        if(c != null){
          c.onResult("");
        }
      }else {
        if(c != null){
          c.onResult(registrationID);
        }
      }
    }

  }

  @Override
  public void setReceivePushCallBack(HLPushReceiveCallBack c) {
    // Callbacks live in MyReceiver's static list, so every receiver instance dispatches to them.
    MyReceiver.addCallBack(c);
  }

  @Override
  public String getRegistrationID() {
    return registrationID;
  }

  @Override
  public void stopPushService() {
    if(mContext != null)
    {
      JPushInterface.stopPush(mContext);
    }
  }

  @Override
  public void startPushService() {
    if(mContext != null)
    {
      JPushInterface.resumePush(mContext);
    }
  }

  @Override
  public boolean isStop() {
    // Without a context the service is reported as stopped even though JPush was never started.
    return mContext == null || JPushInterface.isPushStopped(mContext);
  }

  /**
   * 绑定用户
   * @param alias
   * @param l
   */
  @Override
  public void setAlias(String alias, ITagAliasResultListener l) {
    if(mContext != null)
    {
      // The counter starts at 1 and is incremented before use, so the first request gets 2; for
      // example setAlias then setTags send 2 and 3, and those are the responseCode values
      // onTagAliasCallback later receives.
      sequence++;
      TagAliasBean action = new TagAliasBean();
      action.action = ACTION_SET;
      action.alias = alias;
      action.isAliasAction = true;
      action.listener = l;
      // The bean is cached before the SDK call so the entry already exists when JPush answers with
      // this sequence.
      tagAliasActionCache.put(sequence, action);
      JPushInterface.setAlias(mContext, sequence, alias);
    }
  }

  /**
   * 取消绑定用户
   * @param alias
   * @param l
   */
  @Override
  public void deleteAlias(String alias, ITagAliasResultListener l) {
    if(mContext != null) {
      sequence++;
      TagAliasBean action = new TagAliasBean();
      action.action = ACTION_DELETE;
      // No alias is recorded because JPush deleteAlias is sent only the sequence number.
      action.alias = null;
      action.isAliasAction = true;
      action.listener = l;
      tagAliasActionCache.put(sequence, action);
      JPushInterface.deleteAlias(mContext, sequence);
    }
  }

  /**
   * 设置用户标签
   * @param tags
   * @param l
   */
  @Override
  public void setTags(Set<String> tags, ITagAliasResultListener l) {
    if(mContext != null) {
      sequence++;
      TagAliasBean action = new TagAliasBean();
      action.action = ACTION_SET;
      action.tags = tags;
      // setTags shares ACTION_SET with setAlias; isAliasAction is what makes the callback say "set
      // tags" rather than "set alias".
      action.isAliasAction = false;
      action.listener = l;
      tagAliasActionCache.put(sequence, action);
      JPushInterface.setTags(mContext, sequence, tags);
    }
  }

  /*
 * 添加标签
 */
  @Override
  public void addTags(Set<String> tags, ITagAliasResultListener l) {
    if(mContext != null) {
      sequence++;
      TagAliasBean action = new TagAliasBean();
      action.action = ACTION_ADD;
      action.tags = tags;
      action.isAliasAction = false;
      action.listener = l;
      tagAliasActionCache.put(sequence,action);
      JPushInterface.addTags(mContext,sequence, tags);
    }
  }

  /*
 * 删除标签
 */
  @Override
  public void deleteTags(Set<String> tags, ITagAliasResultListener l) {
    if(mContext != null) {
      sequence++;
      TagAliasBean action = new TagAliasBean();
      action.action = ACTION_DELETE;
      action.tags = tags;
      action.isAliasAction = false;
      action.listener = l;
      tagAliasActionCache.put(sequence,action);
      JPushInterface.deleteTags(mContext, sequence, tags);
    }
  }

  /*
 * 清空标签
 */
  @Override
  public void cleanTags(ITagAliasResultListener l) {
    if(mContext != null) {
      sequence++;
      TagAliasBean action = new TagAliasBean();
      action.action = ACTION_CLEAN;
      action.tags = null;
      action.isAliasAction = false;
      action.listener = l;
      tagAliasActionCache.put(sequence,action);
      JPushInterface.cleanTags(mContext, sequence);
    }
  }

  @Override
  public void cleanAlias(ITagAliasResultListener iTagAliasResultListener) {
    // Issues the same request as deleteAlias, passing only the listener through.
    deleteAlias(null, iTagAliasResultListener);
  }

  /*
* 获取全部标签
*/
  @Override
  public void getAllTags(ITagAliasResultListener l) {
    if(mContext != null) {
      sequence++;
      TagAliasBean action = new TagAliasBean();
      // ACTION_GET is the only action whose success hands JPush's tag set to the listener; every
      // other result passes null.
      action.action = ACTION_GET;
      action.tags = null;
      action.isAliasAction = false;
      action.listener = l;
      tagAliasActionCache.put(sequence, action);
      JPushInterface.getAllTags(mContext,sequence);
    }
  }

  /**
   * One pending request: action code, payload, whether it targets the alias, and the listener to
   * notify; toString leaves the listener out.
   */
  public class TagAliasBean{
    int action;
    Set<String> tags;
    String alias;
    boolean isAliasAction;
    ITagAliasResultListener listener;

    @Override
    public String toString() {
      return "TagAliasBean{" +
          "action=" + action +
          ", tags=" + tags +
          ", alias='" + alias + '\'' +
          ", isAliasAction=" + isAliasAction +
          '}';
    }
  }


  /**
   * responseCode is the sequence given to JPush; an unknown sequence returns silently. The entry
   * is removed on success and on failure, so each listener is notified at most once per request.
   */
  public static void onTagAliasCallback(int responseCode, int errorCode, Set<String> tagAliasSet) {
    try
    {
      if(tagAliasActionCache == null || tagAliasActionCache.get(responseCode) == null) return;
      TagAliasBean action = tagAliasActionCache.get(responseCode);
      if(!action.isAliasAction) {
        if (errorCode == 0) {
          tagAliasActionCache.remove(responseCode);
          String logs = getActionStr(action.action) + " tags success";
          if (action.listener != null) {
            if (action.action != ACTION_GET) {
              action.listener.result(0, logs, null);
            } else {
              action.listener.result(0, logs, tagAliasSet);
            }
          }
          LogUtils.i(tag, logs);
        } else {
          String logs = "Failed to " + getActionStr(action.action) + " tags" ;
          // Example: addTags failing with 6018 yields "Failed to add tags, tags is exceed limit
          // need to clean, errorCode:6018".
          if(errorCode == 6018) {
            logs += ", tags is exceed limit need to clean" ;
          }
          logs+= ", errorCode:" + errorCode;
          tagAliasActionCache.remove(responseCode);
          if (action.listener != null) {
            action.listener.result(errorCode, logs, null);
          }
          LogUtils.e(tag, logs);
        }
      }else {
        if (errorCode == 0) {
          tagAliasActionCache.remove(responseCode);
          String logs = getActionStr(action.action) + " alias success";
          if (action.listener != null) {
            if (action.action != ACTION_GET) {
              action.listener.result(0, logs, null);
            } else {
              action.listener.result(0, logs, tagAliasSet);
            }
          }
          LogUtils.i(tag, logs);
        } else {
          // Alias failures get no extra hint, e.g. "Failed to delete alias, errorCode:6002" for a
          // delete failing with that code.
          String logs = "Failed to " + getActionStr(action.action) + " alias, errorCode:" + errorCode ;
          tagAliasActionCache.remove(responseCode);
          if (action.listener != null) {
            action.listener.result(errorCode, logs, null);
          }
          LogUtils.e(tag, logs);
        }
      }
    }catch (Exception e)
    {
      // Exceptions, including ones thrown by a listener after its entry was removed, are printed
      // and not rethrown to JPush.
      e.printStackTrace();
    }

  }

  /**
   * Maps codes 1 to 5 to the verbs used in callback messages; any other code yields the fallback
   * text.
   */
  private static String getActionStr(int actionType) {
    String s;
    switch (actionType) {
      case ACTION_ADD:
        s = "add";
        break;
      case ACTION_SET:
        s = "set";
        break;
      case ACTION_DELETE:
        s = "delete";
        break;
      case ACTION_CLEAN:
        s = "clean";
        break;
      case ACTION_GET:
        s = "get";
        break;
      default:
        s = "unkonw operation";
        break;
    }
    return s;
  }
}
