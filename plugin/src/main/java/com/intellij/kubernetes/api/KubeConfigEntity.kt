/*
 * Names the three kubeconfig entry kinds, deriving each plural key from its singular key unless
 * one is passed.
 */
package com.intellij.kubernetes.api

import com.intellij.openapi.util.text.Strings

enum class KubeConfigEntity(val singularKey: String, val pluralKey: String = Strings.pluralize(singularKey)) {
  Clusters("cluster"),
  Contexts("context"),
  /**
   * Users alone overrides nameFirst to true; the others keep false.
   */
  Users("user") {
    override val nameFirst: Boolean
      get() = true
  };

  open val nameFirst: Boolean
    get() = false
}
