/*
 * Project-level service that runs suspend work in a coroutine wrapped in a cancellable background
 * progress indicator. Actions get the instance through getInstance and call schedule, receiving
 * the Job so they can cancel or join it.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesProjectServiceBase
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

@Service(Service.Level.PROJECT)
class KubernetesResourceService(
    project: Project,
    parentCoroutineScope: CoroutineScope
) : KubernetesProjectServiceBase(project, parentCoroutineScope) {
    /**
     * The title defaults to the bundle's loading message. block runs inside the progress scope, so
     * cancelling from the progress UI cancels block too.
     */
    fun schedule(title: String = KubernetesBundle.message("progress.title.loading.content"), block: suspend CoroutineScope.() -> Unit): Job {
        return launch {
            withBackgroundProgress(project, title, cancellable = true) {
                block()
            }
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): KubernetesResourceService {
            // The platform creates one instance per project and returns it on every call.
            return project.service<KubernetesResourceService>()
        }
    }
}
