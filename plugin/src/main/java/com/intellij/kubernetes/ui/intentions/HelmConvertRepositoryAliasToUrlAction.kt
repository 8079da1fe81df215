/*
 * Intention that replaces a Helm dependency's repository alias with the URL of the added
 * repository registered under that alias. The replacement is supplied to
 * HelmConvertRepositoryIntentionActionBase via getValueToSwitchTo.
 */
package com.intellij.kubernetes.ui.intentions

import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.dependencies.findAddedRepoByAlias
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class HelmConvertRepositoryAliasToUrlAction: HelmConvertRepositoryIntentionActionBase() {
    override fun getFamilyName(): String {
        return KubernetesBundle.message("HelmConvertRepositoryAliasToUrlAction.family.name")
    }

    override fun getText(): String {
        return KubernetesBundle.message("HelmConvertRepositoryAliasToUrlAction.text")
    }

    /**
     * Null when the dependency has no alias or no added repository has that alias.
     */
    override fun getValueToSwitchTo(project: Project, repo: HelmDependencyRepository): String? =
        repo.alias?.let { project.service<HelmIndex>().findAddedRepoByAlias(it)?.url }
}
