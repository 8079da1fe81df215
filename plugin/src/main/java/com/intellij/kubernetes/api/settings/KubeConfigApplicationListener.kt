/*
 * Listens for global Kubernetes API settings changes and applies them to all open projects.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager

/**
 * Global listener whose changes apply to every open project.
 */
private class KubeConfigApplicationListener() : KubeConfigListener(),
                                                KubernetesApiGlobalSettings.Listener {

    /**
     * Open projects are fetched on each call, so this reflects the projects open at that moment.
     */
    override fun getProjects(): Sequence<Project> {
            return ProjectManager.getInstance().openProjects.asSequence()
        }
}
