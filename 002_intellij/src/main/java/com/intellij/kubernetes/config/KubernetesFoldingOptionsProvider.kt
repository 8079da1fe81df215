/*
 * Adds a Kubernetes group to the code folding options page, with three checkboxes that each read
 * and, when applied, write one boolean property of the shared KubernetesFoldingSettings instance.
 */
package com.intellij.kubernetes.config

import com.intellij.application.options.editor.CodeFoldingOptionsProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.options.BeanConfigurable

internal class KubernetesFoldingOptionsProvider :
  BeanConfigurable<KubernetesFoldingSettings>(KubernetesFoldingSettings.getInstance(), KubernetesBundle.message("Kubernetes")),
  CodeFoldingOptionsProvider{

  /**
   * Each checkbox is bound by property reference, so the box shows the setting's current value.
   */
  init {
    checkBox(KubernetesBundle.message("KubernetesFoldingSettings.collapse.helm.values"), instance::collapseHelmValues)
    checkBox(KubernetesBundle.message("KubernetesFoldingSettings.collapse.env.vars"), instance::collapseEnvVars)
    checkBox(KubernetesBundle.message("KubernetesFoldingSettings.collapse.exec.actions"), instance::collapseExecActions)
  }

}
