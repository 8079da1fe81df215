package com.intellij.kubernetes.view.vfs

import com.intellij.kubernetes.isPlainKubernetesFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager

/**
 * True when the file's PSI is a plain Kubernetes manifest (not a kustomization or a strategic
 * merge patch); files without PSI are not.
 */
fun VirtualFile.isPlainKubernetesFile(project: Project): Boolean =
  isPlainKubernetesFile(PsiManager.getInstance(project).findFile(this))
