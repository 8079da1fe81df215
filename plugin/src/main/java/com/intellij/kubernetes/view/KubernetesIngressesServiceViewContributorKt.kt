/*
 * Defines the failed-ingresses icon by layering the error mark over the network icon.
 */
@file:JvmName("KubernetesIngressesServiceViewContributorKt")

package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon

internal val IngressesFailed = LayeredIcon.layeredIcon { arrayOf(KubernetesIcons.Network, AllIcons.Nodes.ErrorMark) }
