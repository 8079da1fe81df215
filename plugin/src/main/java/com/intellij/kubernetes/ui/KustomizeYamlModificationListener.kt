package com.intellij.kubernetes.ui

import com.intellij.kubernetes.getYamlPsiModificationTracker
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiModificationTracker
import java.util.concurrent.atomic.AtomicLong

/**
 * Listener that listens to YAML modifications in the current [Project],
 * and if detects YAML PSI element changes since its last update, then schedules all
 * update to the [KustomizeYamlPanelUpdater] service in this project
 */
class KustomizeYamlModificationListener(private val project: Project) : PsiModificationTracker.Listener {

  /** store previous YAML psi modification count **/
  private val previousYamlModCount = AtomicLong(0)
  private val yamlPsiModificationTracker = PsiManager.getInstance(project).getYamlPsiModificationTracker()

  /**
   * Called on every PSI change; the YAML-specific counter filters out non-YAML edits so updates
   * are scheduled only when YAML changed.
   */
  override fun modificationCountChanged() {
    val currentPsiModificationCount = yamlPsiModificationTracker.modificationCount
    val oldValue = previousYamlModCount.get()
    // The get-then-set is not atomic, so two concurrent calls can both see a change and schedule
    // updates twice.
    if (oldValue != currentPsiModificationCount) {
      previousYamlModCount.set(currentPsiModificationCount)
      project.service<KustomizeYamlPanelUpdater>().scheduleUpdates()
    }
  }

}
