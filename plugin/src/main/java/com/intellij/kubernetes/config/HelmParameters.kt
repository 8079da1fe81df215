/*
 * Serializable Helm settings for one chart, matched by chartPath, holding values files, values
 * text and a dialog flag that defaults to true.
 */
package com.intellij.kubernetes.config

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.XCollection

class HelmParameters(chartPath: String? = null) : BaseState() {

  var chartPath by string(chartPath)

  var showConfigDialog by property(true)

  @get:XCollection
  val valuesFiles by list<String>()

  var values by string()
}
