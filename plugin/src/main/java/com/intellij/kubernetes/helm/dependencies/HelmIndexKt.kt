/*
 * Finds an added HelmIndex repository by URL or alias, taking the first match; null input or a
 * null repo list yields null.
 */
@file:JvmName("HelmIndexKt")

package com.intellij.kubernetes.helm.dependencies

import com.intellij.kubernetes.helm.dependencies.dto.HubRepoDto
import com.intellij.openapi.util.text.StringUtil

// Trailing slashes are ignored when comparing repository URLs.
fun HelmIndex.findAddedRepoByUrl(url: String?): HubRepoDto? = url?.let {
  addedRepos?.firstOrNull {
    it.url?.let { repoUrl -> StringUtil.trimEnd(repoUrl, '/') == StringUtil.trimEnd(url, '/') } ?: false
  }
}

/**
 * Alias comparison is exact, including case.
 */
fun HelmIndex.findAddedRepoByAlias(alias: String?): HubRepoDto? = alias?.let {
  addedRepos?.firstOrNull { it.name == alias }
}
