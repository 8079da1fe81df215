/*
 * Fills a row with the default animated spinner icon followed by the bundle's
 * connecting-to-cluster label.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.dsl.builder.Row

internal object ConnectingRow : (Row) -> Unit {
  override fun invoke(row: Row) {
    with(row) {
      icon(AnimatedIcon.Default.INSTANCE)
      label(KubernetesBundle.message("label.connecting.to.cluster"))
    }
  }
}
