/*
 * Failed-state icon for the storage classes node: the group's DataTables icon stacked with an
 * error mark.
 */
@file:JvmName("KubernetesStorageClassesServiceViewContributorKt")

package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.ui.LayeredIcon

internal val StorageClassesFailed: LayeredIcon =
    LayeredIcon.layeredIcon {
        arrayOf(
            AllIcons.Nodes.DataTables,
            AllIcons.Nodes.ErrorMark
        )
    }
