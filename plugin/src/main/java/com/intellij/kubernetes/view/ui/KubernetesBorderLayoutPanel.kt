/*
 * Provides a Swing panel with a BorderLayout that registers itself under the parent disposable
 * when constructed. It hands both disposal and the isDisposed check to a
 * KubernetesCheckedDisposable delegate.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.util.KubernetesCheckedDisposable
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import javax.swing.JPanel

abstract class KubernetesBorderLayoutPanel(parentDisposable: Disposable) : JPanel(BorderLayout()), CheckedDisposable {

  private val delegate = KubernetesCheckedDisposable()

  init {
    Disposer.register(parentDisposable, this)
  }

  override fun dispose() {
    delegate.dispose()
  }

  override fun isDisposed(): Boolean = delegate.isDisposed
}
