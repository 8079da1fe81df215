package com.intellij.kubernetes.config

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.XCollection

class KubernetesProjectOptions : BaseState() {

  /**
   * Serialized in the v2 collection style for the persisted project state.
   */
  @get:XCollection(style = XCollection.Style.v2)
  val specSources by list<SpecSource>()

  // null stands for the latest embedded spec version
  var apiVersion by string()

}
