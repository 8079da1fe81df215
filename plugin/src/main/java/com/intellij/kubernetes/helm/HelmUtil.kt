/*
 * Small Helm helpers: a Go template identifier check, a lookup of the Helm meta type for a YAML
 * value through the project's HelmModelProvider, and semver parsing and matching that return null
 * or false instead of throwing.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.HelmModelProvider
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.vdurmont.semver4j.Requirement
import com.vdurmont.semver4j.Semver
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLKeyValue

fun isValidGoTemplateIdentifier(name: String): Boolean {
  if (name.isEmpty()) return false
  // Letters and digits include non-ASCII ones; for example "_a1" passes, "a-b" fails here and "1a"
  // fails on the next check.
  if (name.any { !(it.isLetterOrDigit() || it == '_') }) return false
  if (name.first().isDigit()) return false
  return true
}

fun PsiElement.isChartsTemplateElement(): Boolean =
  Chart.isChartsTemplateFile(getVfsFile())


val PsiFile.helmMetaTypeProvider
  get() = project.service<HelmModelProvider>().getMetaTypeProvider(this)

val YAMLKeyValue.valueHelmMetaTypeProxy: YamlMetaTypeProvider.MetaTypeProxy?
  get() {
    // Uses the original file, so a copy of a file resolves through the same provider as the file
    // itself.
    val currentFile = containingFile?.originalFile ?: return null
    val metaTypeProvider = currentFile.helmMetaTypeProvider ?: return null
    return metaTypeProvider.getKeyValueMetaType(this)
  }

inline fun <reified T : YamlMetaType> YAMLKeyValue.valueHelmMetaType(): T? {
  // Returns null both when no meta type is found and when the meta type is not a T.
  return valueHelmMetaTypeProxy?.metaType as? T
}

/**
 * Parses an NPM-style semver version requirement, returning null instead of throwing on invalid input.
 */
fun buildDependencyVersionRequirementWoExceptions(semVerSpec: String): Requirement? {
  return try {
    Requirement.buildNPM(semVerSpec)
  } catch (e: Exception) {
    null
  }
}

fun isSatisfiedWoExceptions(requirement: Requirement, semVer: String): Boolean {
  return try {
    // The version is parsed with NPM rules, and a version that cannot be parsed counts as not
    // satisfying the requirement.
    requirement.isSatisfiedBy(Semver(semVer, Semver.SemverType.NPM))
  } catch (e: Exception) {
    false
  }
}
