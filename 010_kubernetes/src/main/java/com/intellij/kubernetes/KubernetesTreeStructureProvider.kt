/*
 * Shows the contents of packaged Helm dependency archives in the project view as directories you
 * can browse, in place of plain file nodes. modify changes nothing unless the parent node is a
 * directory named "charts" whose own parent Chart.createByBaseDir accepts as a chart base
 * directory. Each child file node that passes isHelmDependency is resolved by TgzFileSystem to a
 * root directory inside the archive and wrapped in TgzDirectoryNode. When no root or no PSI
 * directory is found, the original node is kept. TgzDirectoryNode then lists its own children
 * recursively.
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
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

class KubernetesTreeStructureProvider : TreeStructureProvider {
  override fun modify(parent: AbstractTreeNode<*>, children: Collection<AbstractTreeNode<*>>, settings: ViewSettings?): Collection<AbstractTreeNode<*>> {
    if (parent !is ProjectViewNode<*>) return children
    val project = parent.project ?: return children
    val node: VirtualFile = parent.virtualFile ?: return children
    if (!node.isDirectory) return children
    if (parent.virtualFile?.name != "charts") return children
    if (parent.virtualFile?.parent == null) return children
    // A "charts" folder outside a chart base directory is left as it is, so ordinary folders with
    // that name are never altered.
    if (Chart.createByBaseDir(parent.virtualFile!!.parent) == null) return children

    val result: MutableList<AbstractTreeNode<*>> = ArrayList()
    for (child in children) {
      if (child is PsiFileNode && child.virtualFile.isHelmDependency()) {
        val rootDir: VirtualFile? = TgzFileSystem.findRootByLocalArchive(child.virtualFile!!)

        // Either lookup may fail, giving null, and the elvis below then keeps the original file
        // node so no child is dropped.
        val psiRootDir: PsiDirectory? = rootDir?.let { PsiManager.getInstance(parent.getProject()!!).findDirectory(it) }
        psiRootDir?.let {
          result.add(TgzDirectoryNode(parent.project!!, it, settings))
        } ?: result.add(child)
      } else {
        result.add(child)
      }
    }

    return result
  }

  class TgzDirectoryNode(project: Project, private val dir: PsiDirectory, settings: ViewSettings?) :
    PsiDirectoryNode(project, dir, settings) {
    /**
     * Subdirectories are listed before files, and each subdirectory becomes another
     * TgzDirectoryNode, so the whole archive tree keeps this custom listing at every depth.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
      return (dir.subdirectories.asSequence().map { dir: PsiDirectory ->
        TgzDirectoryNode(project!!, dir, settings)
      } + dir.files.map { file: PsiFile? ->
        PsiFileNode(
          project,
          file,
          settings
        )
      }).toList()
    }
  }
}
