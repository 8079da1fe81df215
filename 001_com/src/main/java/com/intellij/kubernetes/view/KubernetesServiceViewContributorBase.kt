/*
 * Base for contributors tied to a parent disposable: it registers itself at construction, so once
 * it is disposed, services come back empty and the subclass is not asked.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.kubernetes.util.isNonethelessDisposed
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

abstract class KubernetesServiceViewContributorBase<T>(parentDisposable : Disposable) : ServiceViewContributor<T>, Disposable {

    init {
        Disposer.register(parentDisposable, this)
    }

    override fun getServices(project: Project): List<T> {
        return if (isNonethelessDisposed()) {
            emptyList()
        } else {
            getServicesList(project)
        }
    }

    protected abstract fun getServicesList(project: Project): List<T>

    /**
     * There is nothing to release here, because disposal only matters to the check in getServices.
     */
    override fun dispose() {}
}
