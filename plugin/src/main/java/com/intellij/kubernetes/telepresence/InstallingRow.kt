/*
 * Fills a row with the installing label first and the animated spinner after it, which is the
 * reverse of the connecting row's order.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.dsl.builder.Row

internal object InstallingRow : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.label(KubernetesBundle.message("label.installing.utility"))
    row.icon(AnimatedIcon.Default.INSTANCE)
  }
}
