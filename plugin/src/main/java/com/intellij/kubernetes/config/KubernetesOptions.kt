/*
 * Serializable options that IDE and project settings share: spec sources in v2 collection style
 * and an icons-only inlay flag.
 */
package com.intellij.kubernetes.config

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.XCollection

open class KubernetesOptions : BaseState() {

  @get:XCollection(style = XCollection.Style.v2)
  val specSources by list<SpecSource>()

  var inlaysIconsOnly: Boolean by property(false)
}
