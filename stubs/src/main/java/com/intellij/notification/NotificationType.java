/* Stand-in for the IDE host: the kind of a notification. */
package com.intellij.notification;

public enum NotificationType { IDE_UPDATE, INFORMATION, WARNING, ERROR }
