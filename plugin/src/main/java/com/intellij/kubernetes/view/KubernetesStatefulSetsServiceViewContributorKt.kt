/*
 * Failed-state icon for the StatefulSets node: the group's ChangedFilesAll icon stacked with an
 * error mark.
 */
@file:JvmName("KubernetesStatefulSetsServiceViewContributorKt")

package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.ui.LayeredIcon

internal val StatefulSetsFailed: LayeredIcon =
    LayeredIcon.layeredIcon {
        arrayOf(
            AllIcons.Scope.ChangedFilesAll,
            AllIcons.Nodes.ErrorMark
        )
    }
