package com.intellij.kubernetes.ui

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.ui.AppUIUtil
import com.intellij.ui.EditorNotifications

/**
 * Updates the Kustomize patch banners of the project's open files: a YAML change may make a file a
 * patch of a kustomization, or no longer one.
 */
@Service(Service.Level.PROJECT)
class KustomizeYamlPanelUpdater(private val project: Project) {

  /**
   * The banners are updated later on the UI thread, unless the project is closed by then.
   */
  fun scheduleUpdates() {
    AppUIUtil.invokeLaterIfProjectAlive(project) {
      EditorNotifications.getInstance(project).updateAllNotifications()
    }
  }
}
