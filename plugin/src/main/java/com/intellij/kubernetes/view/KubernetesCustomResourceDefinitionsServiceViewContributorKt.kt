/*
 * Holds the failed-state icon for the custom resources contributor: the custom resources icon with
 * an error mark over it.
 */
@file:JvmName("KubernetesCustomResourceDefinitionsServiceViewContributorKt")

package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon.Companion.layeredIcon

internal val CustomResourcesFailed = layeredIcon { arrayOf(KubernetesIcons.CustomResources, AllIcons.Nodes.ErrorMark) }
