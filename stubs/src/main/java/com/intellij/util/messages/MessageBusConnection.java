/* Stand-in for the IDE host: a connection to the message bus that is disposed with its parent. */
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBusConnection extends SimpleMessageBusConnection, Disposable {
}
