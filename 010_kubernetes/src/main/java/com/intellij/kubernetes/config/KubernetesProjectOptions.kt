package com.intellij.kubernetes.config

/**
 * Project state that adds optional API and Kustomize version names.
 */
class KubernetesProjectOptions : KubernetesOptions() {
    var apiVersion by string()
    var kustomizeVersion by string()
}
