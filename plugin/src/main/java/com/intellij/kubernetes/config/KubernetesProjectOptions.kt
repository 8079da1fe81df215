/*
 * Per-project options that add the cluster context, tool versions, a spec-fetch flag and Helm
 * parameters to the shared options.
 */
package com.intellij.kubernetes.config

import com.intellij.util.xmlb.annotations.XCollection

class KubernetesProjectOptions : KubernetesOptions() {
  var contextName  by string()
  var apiVersion by string()
  var kustomizeVersion by string()
  var getSpecFromCluster by property(false)
  /**
   * Tells XML serialization to store the Helm parameter list as a collection.
   */
  @get:XCollection
  val helmParameters by list<HelmParameters>()
}
