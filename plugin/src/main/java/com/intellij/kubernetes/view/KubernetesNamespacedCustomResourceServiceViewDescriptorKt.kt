/*
 * Defines the namespaced custom-resource icon by layering the namespaced mark over the
 * custom-resource icon.
 */
@file:JvmName("KubernetesNamespacedCustomResourceServiceViewDescriptorKt")

package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon

internal val NamespacedCustomResource: LayeredIcon = LayeredIcon.layeredIcon { arrayOf(KubernetesIcons.CustomResource, KubernetesIcons.NamespacedMark) }
