/*
 * Adapts a no-argument lambda into a namespace-change listener, running it on every notification.
 */
package com.intellij.kubernetes.client.model

class NamespaceChangedCallback(private val onChanged: () -> Unit) : KubernetesApiModel.NamespaceChangedListener {
    override fun onNamespaceChanged() {
        onChanged()
    }
}
