/*
 * Builds the failed storage classes icon, an error mark over the data tables icon.
 */
package com.intellij.kubernetes.view.nodes.storage

import com.intellij.icons.AllIcons
import com.intellij.ui.LayeredIcon

private val StorageClassesFailed = LayeredIcon.layeredIcon {
  arrayOf(AllIcons.Nodes.DataTables, AllIcons.Nodes.ErrorMark)
}
