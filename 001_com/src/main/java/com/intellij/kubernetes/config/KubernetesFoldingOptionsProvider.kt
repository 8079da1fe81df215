/*
 * Adds a Kubernetes section to the code folding settings with three checkboxes bound to
 * KubernetesFoldingSettings.
 */
package com.intellij.kubernetes.config

import com.intellij.application.options.editor.CodeFoldingOptionsProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.options.BeanConfigurable

class KubernetesFoldingOptionsProvider :
    BeanConfigurable<KubernetesFoldingSettings>(
      KubernetesFoldingSettings.getInstance(),
      "Kubernetes"
    ),
    CodeFoldingOptionsProvider
{
  init {
    var helmValuesText = KubernetesBundle.getText("KubernetesFoldingSettings.collapse.helm.values")
    // Each checkbox is bound through a folding property object that wraps the settings instance.
    // The !! throws if getInstance returns null.
    checkBox(helmValuesText, HelmValuesFolding(getInstance()!!))

    var envVarsText = KubernetesBundle.getText("KubernetesFoldingSettings.collapse.env.vars")
    checkBox(envVarsText, EnvVarsFolding(getInstance()!!))

    var execActionsText = KubernetesBundle.getText("KubernetesFoldingSettings.collapse.exec.actions")
    checkBox(execActionsText, ExecActionsFolding(getInstance()!!))
  }
}
