package com.intellij.kubernetes.references

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.refactoring.rename.RenameDialog
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * The rename dialog of a label value: it holds the label values to rename and the handler that
 * finds their usages and renames them, for [LabelValueRenameProcessor].
 */
internal abstract class LabelValueRenameInvoker(
  project: Project,
  val mainTarget: YAMLScalar,
  editor: Editor?,
  val targets: Collection<YAMLScalar>,
  val handler: KubernetesLabelValueRenameHandler
) : RenameDialog(project, mainTarget, null, editor)
