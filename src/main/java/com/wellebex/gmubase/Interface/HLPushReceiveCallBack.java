/*
 * Receives push events as an action name plus a Bundle.
 */
package com.wellebex.gmubase.Interface;

import android.os.Bundle;

public interface HLPushReceiveCallBack {
    void onResult(String action, Bundle bundle);

    void onAction(String action, Bundle bundle);
}
