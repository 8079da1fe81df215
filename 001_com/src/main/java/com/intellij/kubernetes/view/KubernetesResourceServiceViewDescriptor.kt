/*
 * Backs one Kubernetes resource row in the services view; its name and id come from the mapper.
 * The descriptor registers itself under the parent disposable, so its lazily built content and
 * toolbar actions are created on first use and live as long as it does. Double-click loads the
 * resource's YAML.
 */
package com.intellij.kubernetes.view

import com.google.common.base.Objects
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.kubernetes.view.ui.actions.KubernetesLoadYAMLAction
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent

abstract class KubernetesResourceServiceViewDescriptor<RESOURCE, out CONTENT : KubernetesResourceContent>(
    protected val resource: RESOURCE,
    icon: Icon?,
    parentDisposable: Disposable,
    private val project: Project,
    private val mapper: KubernetesResourceMapper<RESOURCE>,
    createContent: (disposable: Disposable) -> CONTENT
) : SimpleServiceViewDescriptor(mapper.getResourceName(resource), icon), Disposable {

    /**
     * Registration ties this descriptor's lifetime to the parent, so the content created with
     * `this` as its disposable is disposed along with it.
     */
    init {
        Disposer.register(parentDisposable, this)
    }

    /**
     * Created on the first `getContentComponent` call, not in the constructor, with this
     * descriptor as the owning disposable.
     */
    protected val content: CONTENT by lazy {
        createContent(this)
    }

    /**
     * Built once on the first toolbar request; running the subclass hook lazily means the
     * subclass's own fields are already initialized.
     */
    private val actions: DefaultActionGroup by lazy {
        DefaultActionGroup().apply {
            addAdditionalActions { add(it) }
        }
    }

    override fun getId(): String = mapper.getResourceName(resource)

    override fun getContentComponent(): JComponent = content.component

    override fun getToolbarActions(): ActionGroup = actions

    /**
     * Subclasses add toolbar actions through the callback; the default adds none, leaving an empty
     * group.
     */
    protected open fun addAdditionalActions(addAction: (AnAction) -> Unit) { }

    /**
     * Always returns true, marking the double-click as handled after loading the YAML.
     */
    override fun handleDoubleClick(event: MouseEvent): Boolean {
        KubernetesLoadYAMLAction.perform(resource, this, project, mapper)
        return true
    }

    /**
     * The body is empty, but the `Disposer` registration still matters because children registered
     * under this descriptor are disposed with it.
     */
    override fun dispose() {
        // nothing to do
    }

    /**
     * Equality uses the runtime class plus the mapper-derived id. Two descriptors of the same
     * class for resources with the same name compare equal even if their resource objects differ;
     * `hashCode` hashes the same pair.
     */
    override fun equals(other: Any?): Boolean =
        ((javaClass == other?.javaClass)
                && (id == (other as? KubernetesResourceServiceViewDescriptor<*, *>)?.id))

    override fun hashCode(): Int = Objects.hashCode(javaClass, id)
}

/**
 * Member functions win over extensions in Kotlin, so this call resolves to the mapper's own
 * `getResourceName`.
 */
private fun <RESOURCE> KubernetesResourceMapper<RESOURCE>.getResourceName(resource: RESOURCE): String = getResourceName(resource)
