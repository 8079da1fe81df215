/*
 * Feeds Telepresence objects into the services view through the cached-value based base
 * contributor. It uses TelepresenceResourceMapper to map the fetched lists. Each resource becomes
 * a TelepresenceServiceViewDescriptor that shares the contributor's API model, coroutine scope and
 * mapper.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import kotlinx.coroutines.CoroutineScope
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup

import javax.swing.Icon

internal class TelepresenceInterceptionsContributor(
    apiModel: KubernetesApiModel,
    parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<TelepresenceObject, TelepresenceObjectList, TelepresenceServiceViewDescriptor>(
    apiModel, parentCoroutineScope, TelepresenceResourceMapper
) {

    override fun getDescriptorIcon(): Icon = AllIcons.Modules.Split

    /**
     * Used by the base class for failed entries: the same split icon with an error mark on top.
     */
    override fun getDescriptorFailedIcon(): Icon = InterceptionFailed

    override fun createService(resource: TelepresenceObject): TelepresenceServiceViewDescriptor {
        return TelepresenceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper)
    }

    override fun createCustomActions():DefaultActionGroup {
        // The toolbar holds only the action registered as Telepresence.CreateInterceptionFromList,
        // looked up through ActionManager.
        val actions = arrayOf(ActionManager.getInstance().getAction("Telepresence.CreateInterceptionFromList"))
        return DefaultActionGroup(*actions)
    }
}
