/*
 * Adds an add-action group to the services view. getContributorClass ties the group to
 * KubernetesServiceViewContributor, and the group is hidden when empty.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.execution.services.ServiceViewAddActionContributor
import com.intellij.kubernetes.view.KubernetesServiceViewContributor
import com.intellij.openapi.actionSystem.DefaultActionGroup

internal class KubernetesAddServiceActionGroup : DefaultActionGroup(), ServiceViewAddActionContributor {
    init {
        // Set once on the template presentation at construction, so the group is hidden whenever
        // it has no child actions.
        templatePresentation.setHideGroupIfEmpty(true)
    }

    override fun getContributorClass(): Class<*> {
        return KubernetesServiceViewContributor::class.java
    }
}
