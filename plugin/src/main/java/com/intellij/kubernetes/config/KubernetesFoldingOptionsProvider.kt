/*
 * Adds three Kubernetes checkboxes to the code folding options page. Each checkbox is bound to one
 * flag on the shared folding settings object, so toggling it writes straight to that object.
 */
package com.intellij.kubernetes.config

import com.intellij.application.options.editor.CodeFoldingOptionsProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.options.BeanConfigurable

class KubernetesFoldingOptionsProvider : BeanConfigurable<KubernetesFoldingSettings>(KubernetesFoldingSettings.getInstance(), KubernetesBundle.message("Kubernetes")), CodeFoldingOptionsProvider{

  init {
    // instance is the settings object passed to the superclass constructor, and each property
    // reference lets the checkbox read and set that field.
    checkBox(KubernetesBundle.message("KubernetesFoldingSettings.collapse.helm.values"),
             instance!!::COLLAPSE_HELM_VALUES)
    checkBox(KubernetesBundle.message("KubernetesFoldingSettings.collapse.env.vars"),
             instance!!::COLLAPSE_ENV_VARS)
    checkBox(KubernetesBundle.message("KubernetesFoldingSettings.collapse.exec.actions"),
             instance!!::COLLAPSE_EXEC_ACTIONS)
  }

}
