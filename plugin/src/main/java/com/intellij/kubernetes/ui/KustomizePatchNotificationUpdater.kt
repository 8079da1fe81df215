/*
 * Refreshes editor notifications when the selected editor switches to a YAML file that
 * isKubernetesYaml accepts. subscribe must be called once per project to register the listener.
 */
package com.intellij.kubernetes.ui

import com.intellij.kubernetes.isKubernetesYaml
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.ui.AppUIUtil
import com.intellij.ui.EditorNotifications
import org.jetbrains.yaml.YAMLFileType

class KustomizePatchNotificationUpdater(val project: Project) : FileEditorManagerListener {

    companion object {

        fun subscribe(project: Project) {
            val kustomizePatchNotificationUpdater = KustomizePatchNotificationUpdater(project)
            // connect() is given no parent disposable, so the connection lasts as long as the
            // project's message bus.
            project.messageBus.connect()
                .subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, kustomizePatchNotificationUpdater)
        }

    }

    override fun selectionChanged(event: FileEditorManagerEvent) {
        val file = event.newFile ?: return
        // A cheap file-type check runs first, so non-YAML files never trigger a PSI lookup.
        if (!FileTypeManager.getInstance().isFileOfType(file, YAMLFileType.YML)) return
        // The PSI check and the refresh are deferred, and they are skipped if the project is
        // disposed before they run.
        AppUIUtil.invokeLaterIfProjectAlive(project) {
            if (isKubernetesYaml(PsiManager.getInstance(project).findFile(file))) {
                // This reruns the registered notification providers for this one file only.
                EditorNotifications.getInstance(project).updateNotifications(file)
            }
        }
    }

}
