/*
 * Resolves a Helm dependency repository reference, given either as an alias or as a URL, to an
 * entry in the project's Helm index. Chart and chart-name queries then go to that entry's URL.
 * Both queries read the cached index entry, so a repository missing from the index yields null
 * rather than an empty collection.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.expiringLazy
import com.intellij.kubernetes.getValue
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.dependencies.dto.HubRepoDto
import com.intellij.kubernetes.helm.dependencies.dto.RepoChartDto
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil

class RemoteHelmDependencyRepository(private val project: Project, repoUrl: String) :
    HelmDependencyRepository {

    override val alias: String? = when {
        repoUrl.startsWith("alias:") -> repoUrl.substring(6)
        repoUrl.startsWith('@') -> repoUrl.substring(1)
        else -> null
    }

    /**
     * Set only when no alias was parsed; trailing slashes are stripped before the plain equality
     * match against index URLs.
     */
    override val specifiedUrl: String? = if (alias == null) StringUtil.trimEnd(repoUrl, '/') else null

    // Repository entry from the Helm index, matched by alias if given, otherwise by URL
    val remoteRepoDto: HubRepoDto? by expiringLazy(100) {
        val predicate: (HubRepoDto) -> Boolean =
            if (alias != null) { { it.name == alias } } else { { it.url == specifiedUrl } }
        project.service<HelmIndex>().addedRepos?.firstOrNull(predicate)
    }

    override fun getDependencyCharts(chartName: String): Collection<RepoChartDto>? = getOrFindUrl()?.let {
        project.service<HelmIndex>().getChartsFromRepo(chartName, it)
    }

    override fun getDependencyNames(): Collection<String>? {
        return getOrFindUrl()?.let { project.service<HelmIndex>().getChartNamesFromRepo(it) }
    }

    /**
     * With an alias, queries use the URL stored in the index entry, not the alias itself; null
     * here makes both dependency methods return null.
     */
    fun getOrFindUrl(): String? = remoteRepoDto?.url

    fun getOrFindName(): String? = remoteRepoDto?.name
}
