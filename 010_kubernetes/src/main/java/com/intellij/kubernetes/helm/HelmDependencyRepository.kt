package com.intellij.kubernetes.helm

import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.annotations.Contract

/**
 * A repository reference is either an alias ("alias:name" or "@name") or a plain URL.
 */
class HelmDependencyRepository(repoUrl: String) {

  val specifiedUrl: String?
  val alias: String?

  init {
    // "alias:" is checked before "@", and the prefix is cut off, so "alias:stable" and "@stable"
    // both give the alias "stable".
    alias = when {
      repoUrl.startsWith("alias:") -> repoUrl.substring("alias:".length)
      repoUrl.startsWith('@') -> repoUrl.substring(1)
      else -> null
    }
    specifiedUrl = if (alias == null) StringUtil.trimEnd(repoUrl, '/') else null
  }

  companion object {
    @Contract("null -> null; !null -> !null")
    fun get(repoUrl: String?) = repoUrl?.let(::HelmDependencyRepository)
  }
}
