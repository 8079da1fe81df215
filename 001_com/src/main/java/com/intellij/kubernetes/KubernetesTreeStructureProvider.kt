/*
 * Changes the project view so that, inside a Helm chart's charts directory, packaged dependency
 * files appear as browsable directories of their archive contents. modify keeps every other node
 * in its original place and returns the children of any other parent untouched. TgzDirectoryNode
 * builds the nested tree of an archive from its PSI directories and files.
 */
package com.intellij.kubernetes

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.kubernetes.helm.isHelmDependency
import com.intellij.kubernetes.helm.model.Chart
import com.intellij.kubernetes.helm.tgz.TgzFileSystem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager

class KubernetesTreeStructureProvider : TreeStructureProvider {
    override fun modify(
        parent: AbstractTreeNode<*>,
        children: MutableCollection<AbstractTreeNode<Any?>>,
        settings: ViewSettings?
    ): MutableCollection<AbstractTreeNode<Any?>> {
        // Only project-view nodes that have a project and whose file is a directory, or absent, go
        // further. An absent file passes this check but then fails the name check below.
        if (parent !is ProjectViewNode<*>) return children
        if (parent.project == null) return children
        val virtualFile = parent.virtualFile
        if ((virtualFile != null) && !virtualFile.isDirectory) return children
        // In a chart's "charts" directory, packaged dependencies are shown as their unpacked archive contents
        if ((parent.virtualFile?.name == "charts")
            && parent.virtualFile?.parent != null
            && Chart.createByBaseDir(parent.virtualFile!!.parent) != null
        ) {
            // The new list keeps the original order of the children and replaces only the
            // dependency file nodes.
            val result = mutableListOf<AbstractTreeNode<Any?>>()
            children.forEach { node ->
                if (node is PsiFileNode && isHelmDependency(node.virtualFile)) {
                    val tgzRoot = TgzFileSystem.findRootByLocalArchive(node.virtualFile!!)
                    val tgzPsiRoot = tgzRoot
                        ?.let { PsiManager.getInstance(parent.project!!).findDirectory(it) }
                    // When the archive has no root or the root has no PSI directory, the original
                    // file node stays, so the dependency still shows as a plain file.
                    if (tgzPsiRoot != null) {
                        result.add(TgzDirectoryNode(parent.project!!, tgzPsiRoot, settings))
                    } else {
                        result.add(node)
                    }
                } else {
                    result.add(node)
                }
            }
            return result
        }
        return children
    }

    class TgzDirectoryNode(
        project: Project,
        private val dir: PsiDirectory,
        settings: ViewSettings?
    ) : PsiDirectoryNode(project, dir, settings) {
        /**
         * Lists subdirectories first, each again as a TgzDirectoryNode so deeper levels of the
         * archive keep this behaviour, then lists the files as plain file nodes.
         */
        override fun getChildrenImpl(): MutableCollection<AbstractTreeNode<*>> {
            val children = mutableListOf<AbstractTreeNode<*>>()
            children.addAll(dir.subdirectories.map { TgzDirectoryNode(project!!, it, settings) })
            children.addAll(dir.files.map { PsiFileNode(project, it, settings) })
            return children
        }
    }
}
