/*
 * Reports a tag or alias operation's code, message and tag set.
 */
package com.wellebex.gmubase.Interface;

import java.util.Set;

public interface ITagAliasResultListener {
    void result(int code, String message, Set<String> tags);
}
