/*
 * Shows packaged Helm chart dependencies in the project view as directory trees that can be
 * opened. modify acts only on a directory whose name Chart.isChartsDirName accepts and whose
 * parent ChartLocator recognises as a chart. Each child file that is a Helm dependency archive is
 * replaced by a TgzDirectoryNode rooted in its TgzFileSystem root. Every other child is kept as it
 * is. TgzDirectoryNode then builds its own children recursively from the PSI directory.
 */
package com.intellij.kubernetes

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartLocator
import com.intellij.kubernetes.helm.tgz.TgzFileSystem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager

class KubernetesTreeStructureProvider : TreeStructureProvider {
  override fun modify(parent: AbstractTreeNode<*>, children: Collection<AbstractTreeNode<*>>, settings: ViewSettings?) : Collection<AbstractTreeNode<*>> {
    if (parent !is ProjectViewNode) return children
    if (parent.project == null) return children
    val parentFile = parent.virtualFile
    if (parentFile == null || !parentFile.isDirectory || !Chart.isChartsDirName(parentFile.nameSequence)) return children
    if (parentFile.parent == null) return children
    // The located chart itself is not used; the lookup only decides whether to go on, and the
    // children are returned unchanged when no chart is found.
    ChartLocator.instance().locateChartByChartDir(parentFile.parent!!) ?: return children
    val result = ArrayList<AbstractTreeNode<*>>()
    for (child in children) {
      if (child !is PsiFileNode || !Chart.isHelmDependency(child.virtualFile)) {
        result.add(child)
        continue
      }
      val file = TgzFileSystem.findRootByLocalArchive(child.virtualFile!!)
      val root = file?.let { PsiManager.getInstance(parent.getProject()!!).findDirectory(it) }
      // When the archive has no root, or the root has no PSI directory, the original file node
      // stays, so the entry never disappears from the view.
      if (root != null) {
        result.add(TgzDirectoryNode(parent.getProject()!!, root, settings))
      } else {
        result.add(child)
      }
    }
    return result
  }

  class TgzDirectoryNode(project: Project, private val dir: PsiDirectory, settings: ViewSettings?) : PsiDirectoryNode(project, dir, settings) {
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
      // Subdirectories become TgzDirectoryNode again so nested folders inside the archive can
      // still be expanded; files become plain file nodes listed after the directories.
      return (dir.subdirectories.asSequence().map { TgzDirectoryNode(getProject()!!, it, getSettings()) } +
              dir.files.map { PsiFileNode(getProject(), it, getSettings()) }).toList()
    }
  }
}
