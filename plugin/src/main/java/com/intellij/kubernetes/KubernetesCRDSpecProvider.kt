package com.intellij.kubernetes

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Lets other plug-ins add CRD spec files to the Kubernetes model of a project.
 */
interface KubernetesCRDSpecProvider {
  /**
   * Files that are no longer valid, and directories, are skipped.
   */
  fun getCRDSpecs(project: Project): Collection<VirtualFile>

  companion object {
    val EP_NAME: ExtensionPointName<KubernetesCRDSpecProvider> = ExtensionPointName.create("com.intellij.kubernetes.crdSpecProvider")
  }
}
