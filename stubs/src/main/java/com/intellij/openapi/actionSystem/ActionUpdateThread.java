/* Stand-in for the IDE host: the thread on which an action's update() runs. */
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread { BGT, EDT, @Deprecated OLD_EDT }
