/*
 * Defines the failed-jobs icon by layering the error mark over the jobs icon.
 */
@file:JvmName("KubernetesJobsServiceViewContributorKt")

package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon

internal val JobsFailed = LayeredIcon.layeredIcon { arrayOf(KubernetesIcons.Jobs, AllIcons.Nodes.ErrorMark) }
