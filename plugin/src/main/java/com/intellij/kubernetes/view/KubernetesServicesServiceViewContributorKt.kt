/*
 * Builds the failed-state icon for the Services node: the Services icon with an error mark layered
 * over it.
 */
@file:JvmName("KubernetesServicesServiceViewContributorKt")

package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon

internal val ServicesFailed: LayeredIcon =
    LayeredIcon.layeredIcon {
        arrayOf(
            KubernetesIcons.Services,
            AllIcons.Nodes.ErrorMark
        )
    }
