/*
 * Stand-in for the JPush Android SDK's tag and alias result (see JPushInterface): only the members
 * this project calls.
 */
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {

    private int sequence;
    private int errorCode;
    private Set<String> tags;

    public JPushMessage(int sequence, int errorCode, Set<String> tags) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.tags = tags;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Set<String> getTags() {
        return tags;
    }
}
