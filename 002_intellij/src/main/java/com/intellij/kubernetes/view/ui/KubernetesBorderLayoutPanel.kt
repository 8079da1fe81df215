/*
 * Base border-layout panel that is also a checked disposable and ties its lifetime to the parent
 * passed in.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.util.KubernetesCheckedDisposable
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import javax.swing.JPanel

abstract class KubernetesBorderLayoutPanel(parentDisposable: Disposable)
	: JPanel(BorderLayout()),
	  CheckedDisposable by KubernetesCheckedDisposable() {

	init {
		// Registering here means disposing the parent also disposes this panel.
		Disposer.register(parentDisposable, this)
	}
}
