package com.intellij.kubernetes.view.scratch

import com.intellij.ide.scratch.RootType
import com.intellij.kubernetes.i18n.KubernetesBundle

/**
 * The scratch root under which resources opened from the cluster view are kept as YAML files.
 */
class KubernetesRootType : RootType("kubernetes", KubernetesBundle.message("KubernetesRootType.displayName"))
