package com.intellij.kubernetes

import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PlatformPatterns.psiFile
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ProcessingContext

/**
 * Elements of a Kubernetes YAML file; completion works on a copy, so the original file is checked.
 */
fun getK8sFilePattern(): PsiElementPattern.Capture<PsiElement> =
  psiElement().inFile(psiFile().with(object : PatternCondition<PsiFile>("isKubernetesYaml") {
    override fun accepts(file: PsiFile, context: ProcessingContext?): Boolean = isKubernetesYaml(file.originalFile)
  }))
