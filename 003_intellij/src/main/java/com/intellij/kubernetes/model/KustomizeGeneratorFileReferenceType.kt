/*
 * Checks kustomize generator file entries, written as "path" or "key=path", by resolving the path
 * part relative to the YAML file's folder. The same start offset that getStartPosition supplies
 * for references also bounds the error highlight.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.effectiveText
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.vfsFile
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

class KustomizeGeneratorFileReferenceType(
    typeName: String,
    specInfo: SchemaSpecInfo?)
  :
    GenericFileReferenceType(typeName, specInfo) {

    // the file path follows an optional "key=" prefix
    override fun getStartPosition(element: YAMLScalar) = element.textValue.indexOf('=') + 1

    override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
        // substringAfter returns the whole text when there is no '=', so "app.properties" and
        // "config=app.properties" both resolve "app.properties".
        val file = scalarValue.vfsFile?.parent?.findFileByRelativePath(scalarValue.effectiveText.substringAfter('='))?.let { PsiManager.getInstance(scalarValue.project).findFile(it) }
        if (file == null) {
            // The highlight runs from the '=' offset to the end, e.g. 7 for
            // "config=app.properties", and from 0 when no '=' is present.
            holder.registerProblem(
                scalarValue,
                KubernetesBundle.message("KubernetesModelDefinition.file.not.exist.error"),
                ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                TextRange(getStartPosition(scalarValue), scalarValue.textLength)
            )
        }
    }
}
