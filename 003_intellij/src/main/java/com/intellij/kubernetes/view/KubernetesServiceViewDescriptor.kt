/*
 * Base for service view nodes that each stand for one Kubernetes resource T within one API model.
 * Subclasses supply the content, their own toolbar actions and an id; content and the toolbar
 * group are built lazily on first read and then kept. Each instance registers itself with its
 * parent disposable when constructed, identity rests on id plus API model, and navigation asks the
 * mapper whether the resource matches before selecting the node.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.KubernetesCheckedDisposable
import com.intellij.kubernetes.util.whenNotDisposed
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.actions.createNodeCommonActions
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import io.kubernetes.client.common.KubernetesObject
import java.util.Objects
import javax.swing.Icon

abstract class KubernetesServiceViewDescriptor<T : KubernetesObject, C>(
        name: String,
        icon: Icon?,
        internal val apiModel: KubernetesApiModel,
        parentDisposable: Disposable,
        internal val resource: T,
        internal val mapper: KubernetesResourceMapper<T, *>
)
    : SimpleServiceViewDescriptor(name, icon), CheckedDisposable by KubernetesCheckedDisposable(), KubernetesNavigatable {

    internal val content: C by lazy { createContent() }

    /**
     * Subclass actions come first, then a separator, then the shared node actions; the group is
     * built on the first toolbar request and reused after that.
     */
    private val toolbarActions: DefaultActionGroup by lazy { DefaultActionGroup(createCustomActions(), Separator.create(), createNodeCommonActions()) }

    init {
        // Registering here ties this descriptor's lifetime to the parent, so disposing the parent
        // disposes this descriptor too.
        Disposer.register(parentDisposable, this)
    }

    protected abstract fun createContent(): C

    protected abstract fun createCustomActions(): DefaultActionGroup

    abstract override fun getId(): String

    override fun getToolbarActions(): ActionGroup? =
            whenNotDisposed {
                toolbarActions
            }

    override fun equals(other: Any?): Boolean =
            when {
                this === other ->
                    true

                javaClass != other?.javaClass ->
                    false

                else -> {
                    other as KubernetesServiceViewDescriptor<*, *>
                    // Resource and mapper are left out, so a descriptor holding a newer copy of
                    // the same object still equals the old one; hashCode uses the same two fields
                    // to stay consistent with this.
                    id == other.id
                            && apiModel == other.apiModel
                }
            }

    override fun hashCode(): Int =
            Objects.hash(id, apiModel)

    override suspend fun navigate(navigationData: KubernetesResourceNavigationData): Boolean? =
            isAccepted(navigationData)
                    .also {
                        // Only an accepted descriptor is selected in the services view, but the
                        // accept result is returned either way.
                        if (it) apiModel.project.selectKubernetesService(this)
                    }

    protected open fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean =
            mapper.isAcceptedFor(resource, navigationData) { apiModel }
}
