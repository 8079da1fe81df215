/*
 * A two-value choice between project and IDE scope, whose toString returns a localized label so a
 * table column can show it directly.
 */
package com.intellij.kubernetes.config

import com.intellij.kubernetes.i18n.KubernetesBundle

enum class ConfigScope {
  PROJECT {
    override fun toString(): String {
      return KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.columnScope.project.option")
    }
  },
  IDE {
    override fun toString(): String {
      return KubernetesBundle.message("KubernetesSettings.crdAndOpenApiTable.columnScope.ide.option")
    }
  },
}
