/*
 * Defines the failed-events icon by layering the error mark over the events icon.
 */
@file:JvmName("KubernetesEventsServiceViewContributorKt")

package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon

internal val EventsFailed = LayeredIcon.layeredIcon { arrayOf(KubernetesIcons.Events, AllIcons.Nodes.ErrorMark) }
