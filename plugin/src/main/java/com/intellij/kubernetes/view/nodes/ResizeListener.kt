/*
 * Invokes the callback currently stored in the shared ref on each resize, reading it at event time
 * so that later replacements take effect; show events are ignored.
 */
package com.intellij.kubernetes.view.nodes

import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

import kotlin.jvm.internal.Ref

class ResizeListener(private val updateOrientationRef: Ref.ObjectRef<() -> Unit>) : ComponentAdapter() {
    override fun componentResized(e: ComponentEvent) {
        updateOrientationRef.element.invoke()
    }
}
