/*
 * Holds the failed-state icon for daemon set nodes: the daemon sets icon with an error mark
 * layered on top.
 */
@file:JvmName("KubernetesDaemonSetsServiceViewContributorKt")

package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon.Companion.layeredIcon

internal val DaemonSetsFailed = layeredIcon { arrayOf(KubernetesIcons.DaemonSets, AllIcons.Nodes.ErrorMark) }
