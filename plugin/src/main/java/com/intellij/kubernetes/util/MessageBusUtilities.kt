/*
 * Returns the component's message bus, or null when isNonethelessDisposed reports true.
 */
package com.intellij.kubernetes.util

import com.intellij.openapi.components.ComponentManager
import com.intellij.util.messages.MessageBus

val ComponentManager.messageBusOrNull: MessageBus?
  get() = takeUnless { it.isNonethelessDisposed() }?.messageBus
