/*
 * Scaled pixel sizes for a right-hand panel and a column gap.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.util.ui.JBUI

data class LayoutConstants(
  val rightPrefW: Int = JBUI.scale(450),
  val rightMinW:  Int = JBUI.scale(330),
  val rightMaxH:  Int = JBUI.scale(200),
  val colGap:     Int = JBUI.scale(16),
)
