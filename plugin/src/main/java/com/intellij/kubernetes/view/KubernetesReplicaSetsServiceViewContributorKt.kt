/*
 * Holds the replica-sets icon with an error mark layered on top; JvmName fixes the facade class
 * name Java callers see.
 */
@file:JvmName("KubernetesReplicaSetsServiceViewContributorKt")

package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon.Companion.layeredIcon

internal val ReplicaSetsFailed = layeredIcon { arrayOf(KubernetesIcons.ReplicaSets, AllIcons.Nodes.ErrorMark) }
