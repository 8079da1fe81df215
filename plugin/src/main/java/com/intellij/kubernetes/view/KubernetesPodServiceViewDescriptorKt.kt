/*
 * Defines the shared pod icons: the plain pod icon, and three variants that draw a done, error or
 * process mark on top of it to signal a pod's state.
 */
@file:JvmName("KubernetesPodServiceViewDescriptorKt")

package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon
import javax.swing.Icon

/**
 * Top-level properties initialize in declaration order, so this one is declared first because
 * every layered variant below uses it as its base layer.
 */
internal val basicIcon: Icon = KubernetesIcons.Pod

internal val PodSucceeded = LayeredIcon.layeredIcon {
  arrayOf(basicIcon, AllIcons.Nodes.DoneMark)
}

internal val PodFailed = LayeredIcon.layeredIcon {
  arrayOf(basicIcon, AllIcons.Nodes.ErrorMark)
}

internal val PodPending = LayeredIcon.layeredIcon {
  arrayOf(basicIcon, AllIcons.Nodes.ProcessMark)
}
