/*
 * Groups several child contributors under one virtual node in the services view. It lists them as
 * its services and passes navigation on to them. A subclass supplies the lazily built child list
 * and the node's presentation, and the shared descriptor shows that presentation along with common
 * node actions. The child list is built on first demand, by either getServices or navigate. Two
 * contributors are equal when they share a concrete class and API model.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.whenNotDisposed
import com.intellij.kubernetes.util.whenNotDisposedList
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.actions.createNodeCommonActions
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.SynchronizedClearableLazy
import java.util.Objects

abstract class KubernetesVirtualNodeServiceViewContributor(
    apiModel: KubernetesApiModel,
    parentDisposable: Disposable
) : KubernetesServiceViewContributorBase<KubernetesCachedValueBasedServiceViewContributor<*, *, *>>(apiModel, parentDisposable), KubernetesServiceViewContributorBased<KubernetesCachedValueBasedServiceViewContributor<*, *, *>>, KubernetesNavigatableServiceViewContributor<KubernetesCachedValueBasedServiceViewContributor<*, *, *>> {

    abstract protected val services: SynchronizedClearableLazy<out List<KubernetesCachedValueBasedServiceViewContributor<*, *, *>>>
    abstract protected val presentation: ItemPresentation

    /**
     * One descriptor per contributor, returned for every project passed to getViewDescriptor.
     */
    private val descriptor = object : ServiceViewDescriptor {

        override fun getPresentation(): ItemPresentation {
            return this@KubernetesVirtualNodeServiceViewContributor.presentation
        }

        override fun getToolbarActions(): ActionGroup? = whenNotDisposed {
            actionGroup
        }

        // Built once, on the first toolbar request, and then reused for later requests.
        private val actionGroup by lazy {
            DefaultActionGroup(createNodeCommonActions())
        }

    }

    override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
        return descriptor
    }

    /**
     * The first read of services builds the children, and later calls return that same list until
     * the lazy value is cleared.
     */
    override fun getServices(project: Project): List<KubernetesCachedValueBasedServiceViewContributor<*, *, *>> {
        return whenNotDisposedList {
            services.getValue()
        }
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // Compares concrete classes, so two different subclasses over the same API model are
            // not equal; hashCode includes javaClass to stay consistent with this.
            javaClass != other?.javaClass -> false
            else -> (other as KubernetesVirtualNodeServiceViewContributor).apiModel == apiModel
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(javaClass, apiModel)
    }

    override suspend fun navigate(navigationData: KubernetesResourceNavigationData): Boolean {
        // The structure-changed event fires only when the children have not yet been built, so the
        // node's tree is set up before getValue below creates them.
        if (services.isInitialized().not()) {
            // initialize tree structure of container node
            fireKubernetesServiceChanged(apiModel.project, ServiceEventListener.EventType.SERVICE_STRUCTURE_CHANGED, this)
        }
        // Stops at the first child that handles the data, and returns false when none does or the
        // list is empty.
        services.getValue().forEach { contributor -> if (contributor.navigate(navigationData)) return true }
        return false
    }
}
