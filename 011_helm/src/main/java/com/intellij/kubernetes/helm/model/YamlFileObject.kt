/*
 * Wraps the first document of a YAML file as a Helm template object described by a schema
 * definition.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile

open class YamlFileObject(schema: Definition, val project: Project, file: VirtualFile?)
    : HelmYamlObject(schema.name, getDocument(project, file), !schema.anyNames, schema, schema.anyNames) {

    companion object {

        /**
         * Returns null when the file is absent, is not a YAMLFile in PSI, or has no documents.
         */
        fun getDocument(project: Project, file: VirtualFile?): YAMLDocument? {
            if (file == null) return null
            return (PsiManager.getInstance(project).findFile(file) as? YAMLFile)?.documents?.firstOrNull()
        }
    }
}
