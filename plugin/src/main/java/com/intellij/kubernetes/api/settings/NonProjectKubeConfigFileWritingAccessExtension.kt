/*
 * Answers the platform's check for writing to non-project files: a file is writable exactly when
 * isKubeConfig accepts it for this project.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.openapi.fileEditor.impl.NonProjectFileWritingAccessExtension
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Allows writing to kube-config files located outside the project.
 */
class NonProjectKubeConfigFileWritingAccessExtension(private val project: Project) : NonProjectFileWritingAccessExtension {

  override fun isWritable(file: VirtualFile): Boolean {
    return file.isKubeConfig(project)
  }
}
