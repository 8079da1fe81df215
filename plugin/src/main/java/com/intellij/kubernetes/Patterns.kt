/*
 * Defines PSI element patterns that enable Kubernetes and Helm features based on the file an
 * element lives in. k8sFilePattern accepts any element whose file passes isKubernetesYaml. The
 * scalar and key-value patterns narrow it to those YAML node types by joining it with and.
 * chartFilePattern looks at the virtual file instead and accepts chart files, requirements files,
 * or files that a custom chart support claims.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.helm.CustomChartSupport
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

val k8sFilePattern: PsiElementPattern.Capture<PsiElement> =
   PlatformPatterns.psiElement()
      .with(object : PatternCondition<PsiElement>("from-k8s-file") {
         override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
            // originalFile is checked so elements in completion copies still match; a null file
            // goes through the nullable parameter of isKubernetesYaml.
            return isKubernetesYaml(element
               .containingFile
               ?.originalFile)
         }
      })

val chartFilePattern: PsiElementPattern.Capture<PsiElement> =
   PlatformPatterns.psiElement()
      .with(object : PatternCondition<PsiElement>("from-helm-yaml-files") {
         override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
            val vfsFile = element.getVfsFile()
            // The cases are checked in order: no virtual file means reject, a built-in chart or
            // requirements file means accept, and otherwise one matching CustomChartSupport is
            // enough. With no supports registered, the result is false.
            return when {
               vfsFile == null -> false
               Chart.isChartFile(vfsFile) || Chart.isRequirementsFile(vfsFile) -> true
               else -> CustomChartSupport.all.any { it.isValueContainer(vfsFile) }
            }
         }
      })

/**
 * Matches a YAMLScalar only when it also sits in a file that k8sFilePattern accepts.
 */
val k8sValuePattern: PsiElementPattern.Capture<YAMLScalar> =
   PlatformPatterns.psiElement(YAMLScalar::class.java)
      .and(k8sFilePattern)

val k8sKeyValuePattern: PsiElementPattern.Capture<YAMLKeyValue> =
   PlatformPatterns.psiElement(YAMLKeyValue::class.java)
      .and(k8sFilePattern)
