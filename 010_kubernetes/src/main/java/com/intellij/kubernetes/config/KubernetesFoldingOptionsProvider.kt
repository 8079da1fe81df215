/*
 * Shows the three folding flags of the shared folding-settings service as check boxes on the
 * editor's code-folding options page.
 */
package com.intellij.kubernetes.config

import com.intellij.application.options.editor.CodeFoldingOptionsProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.options.BeanConfigurable

class KubernetesFoldingOptionsProvider : BeanConfigurable<KubernetesFoldingSettings>(
    KubernetesFoldingSettings.getInstance(),
    "Kubernetes"
), CodeFoldingOptionsProvider {

    init {
        // Each property reference binds one box to a mutable field of the settings object passed
        // to the constructor.
        checkBox(KubernetesBundle.message("KubernetesFoldingSettings.collapse.helm.values"), instance!!::COLLAPSE_HELM_VALUES)
        checkBox(KubernetesBundle.message("KubernetesFoldingSettings.collapse.env.vars"), instance!!::COLLAPSE_ENV_VARS)
        checkBox(KubernetesBundle.message("KubernetesFoldingSettings.collapse.exec.actions"), instance!!::COLLAPSE_EXEC_ACTIONS)
    }

}
