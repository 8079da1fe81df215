/*
 * Defines layered icons for custom resource definition nodes, each built by stacking marks over
 * the custom resource definition icon.
 */
@file:JvmName("KubernetesCustomResourceDefinitionServiceViewContributorKt")

package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon.Companion.layeredIcon

internal val ClusterDescriptorFailedIcon = layeredIcon { arrayOf(KubernetesIcons.CustomResourceDefinition, AllIcons.Nodes.ErrorMark) }
internal val NamespacedDescriptorIcon = layeredIcon { arrayOf(KubernetesIcons.CustomResourceDefinition, KubernetesIcons.NamespacedMark) }
/**
 * Built on NamespacedDescriptorIcon, so it has three layers: the definition icon, the namespaced
 * mark and the error mark.
 */
internal val NamespacedDescriptorFailedIcon = layeredIcon { arrayOf(NamespacedDescriptorIcon, AllIcons.Nodes.ErrorMark) }
