/* Stand-in for the IDE host: the kinds of remote behaviour of an action. */
package com.intellij.openapi.actionSystem.remoting;

public enum ActionRemoteBehavior { FrontendOnly, FrontendOtherwiseBackend, BackendOnly, Duplicated, Disabled }
