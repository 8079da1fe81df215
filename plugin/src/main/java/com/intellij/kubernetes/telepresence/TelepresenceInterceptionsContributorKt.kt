/*
 * Builds the failed-interception icon on first use by layering an error mark over the split icon.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.icons.AllIcons
import com.intellij.ui.LayeredIcon

internal val InterceptionFailed by lazy {
  LayeredIcon.layeredIcon {
    arrayOf(AllIcons.Modules.Split, AllIcons.Nodes.ErrorMark)
  }
}
