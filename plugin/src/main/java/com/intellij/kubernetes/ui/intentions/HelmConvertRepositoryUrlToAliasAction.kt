/*
 * Intention that replaces a Helm dependency's repository URL with an alias reference to the added
 * repository at that URL. The replacement is supplied to HelmConvertRepositoryIntentionActionBase
 * via getValueToSwitchTo.
 */
package com.intellij.kubernetes.ui.intentions

import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.dependencies.findAddedRepoByUrl
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class HelmConvertRepositoryUrlToAliasAction: HelmConvertRepositoryIntentionActionBase() {
    override fun getFamilyName(): String {
        return KubernetesBundle.message("HelmConvertRepositoryUrlToAliasAction.family.name")
    }

    override fun getText(): String {
        return KubernetesBundle.message("HelmConvertRepositoryUrlToAliasAction.text")
    }

    /**
     * Null when no URL is specified or no added repository matches it. Otherwise the found name is
     * prefixed, so a repo named stable yields "alias:stable".
     */
    override fun getValueToSwitchTo(project: Project, repo: HelmDependencyRepository): String? =
        repo.specifiedUrl?.let { project.service<HelmIndex>().findAddedRepoByUrl(it)?.name }?.let { "alias:$it" }
}
