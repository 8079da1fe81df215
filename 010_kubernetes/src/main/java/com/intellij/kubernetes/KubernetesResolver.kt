package com.intellij.kubernetes

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Returns the project-level resolver service registered with the platform.
 */
fun getKubernetesResolver(project: Project): KubernetesResolver {

  return ServiceManager.getService(project, KubernetesResolver::class.java)
}

/**
 * Resolves through the file's owning project.
 */
fun getKubernetesResolver(psiFile: PsiFile): KubernetesResolver {

  return getKubernetesResolver(psiFile.project)
}
