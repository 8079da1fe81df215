/*
 * Extends the shared options with per-project data: the selected context, API version, the
 * spec-fetch flag and per-chart Helm parameters.
 */
package com.intellij.kubernetes.config

import com.intellij.util.xmlb.annotations.XCollection

class KubernetesProjectOptions : KubernetesOptions() {


  internal var selectedContext by property<SelectedContextState?>(null)

  var contextName by string()

  var contextConfigFilePath by string()

  var apiVersion by string()

  var getSpecFromCluster by property(false)

  @get:XCollection
  val helmParameters by list<HelmParameters>()

}
