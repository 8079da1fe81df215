/*
 * Reports environment variables named more than once in a container's env list, with the checking
 * done by the visitor built here from the holder and the meta type provider.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import org.jetbrains.yaml.meta.impl.YamlMetaTypeInspectionBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider

/**
 * Reports environment variables that a container's `env` list names more than once.
 */
class KubernetesDuplicatedEnvVarInspection : YamlMetaTypeInspectionBase() {

  /**
   * Qualified so it calls the package-level function instead of recursing into this override.
   */
  override fun getMetaTypeProvider(holder: ProblemsHolder): YamlMetaTypeProvider? = com.intellij.kubernetes.getMetaTypeProvider(holder)

  override fun doBuildVisitor(holder: ProblemsHolder, metaTypeProvider: YamlMetaTypeProvider): PsiElementVisitor =
    KubernetesDuplicatedEnvVarVisitor(metaTypeProvider, holder)
}
