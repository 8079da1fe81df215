/*
 * Runs the callback held in the shared ref whenever the component is resized or shown. The
 * callback is read from the ref on each event, so replacing the ref's element changes what runs
 * without registering the listener again.
 */
package com.intellij.kubernetes.view.nodes

import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

import kotlin.jvm.internal.Ref

class ResizeAndShowListener(private val updateOrientationRef: Ref.ObjectRef<() -> Unit>) : ComponentAdapter() {
    override fun componentResized(e: ComponentEvent) {
        updateOrientationRef.element.invoke()
    }

    override fun componentShown(e: ComponentEvent) {
        updateOrientationRef.element.invoke()
    }
}
