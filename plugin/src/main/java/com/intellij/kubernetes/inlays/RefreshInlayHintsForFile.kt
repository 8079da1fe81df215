package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Runs the hints pass on [file] again, so that its collectors pick up a value computed since; [reason] tells why.
 */
fun refreshInlayHintsForFile(project: Project, file: PsiFile, reason: String) =
  DaemonCodeAnalyzer.getInstance(project).restart(file)
