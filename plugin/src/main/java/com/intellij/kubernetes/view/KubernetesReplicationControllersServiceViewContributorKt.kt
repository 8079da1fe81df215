/*
 * Layers an error mark over the replica-sets icon; JvmName fixes the Java facade class name for
 * this value.
 */
@file:JvmName("KubernetesReplicationControllersServiceViewContributorKt")

package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon.Companion.layeredIcon

internal val ReplicationControllersFailed = layeredIcon { arrayOf(KubernetesIcons.ReplicaSets, AllIcons.Nodes.ErrorMark) }
