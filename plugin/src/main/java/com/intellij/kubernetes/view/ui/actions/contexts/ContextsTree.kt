package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.SearchTextField
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.JTree
import javax.swing.event.DocumentEvent
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath

/**
 * A check box tree of contexts, grouped by the kubeconfig file that defines them, under one root
 * that checks or unchecks them all. Every node is a [CheckedTreeNode] whose user object is a
 * [GroupNodeDescriptor] (the root and the files) or a [LeafNodeDescriptor] (a context).
 */
class ContextsTree(contexts: Collection<Context>) {

  val tree: CheckboxTree = CheckboxTree(Renderer(), createRoot(contexts))

  val root: TreeNode
    get() = tree.model.root as TreeNode

  /**
   * A search field that selects the first context whose name contains the typed text.
   */
  fun installSearchField(): SearchTextField {
    val searchField = SearchTextField(false)
    searchField.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        select(searchField.text)
      }
    })
    return searchField
  }

  private fun select(text: String) {
    val searched = text.trim()
    if (searched.isEmpty()) return
    val node = getLeafs(root).firstOrNull { leaf ->
      (leaf.userObject as LeafNodeDescriptor).context.name.contains(searched, ignoreCase = true)
    } ?: return
    val path = TreePath(node.path)
    tree.selectionPath = path
    tree.scrollPathToVisible(path)
  }

  /**
   * The root or a kubeconfig file, shown by [name].
   */
  class GroupNodeDescriptor(val name: String) {
    override fun toString(): String = name
  }

  class LeafNodeDescriptor(val context: Context) {
    override fun toString(): String = context.name
  }

  private class Renderer : CheckboxTree.CheckboxTreeCellRenderer() {
    override fun customizeRenderer(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
      val node = value as? CheckedTreeNode ?: return
      // contexts that can't be added are grayed
      val attributes = if (node.isEnabled) SimpleTextAttributes.REGULAR_ATTRIBUTES else SimpleTextAttributes.GRAYED_ATTRIBUTES
      textRenderer.append(node.userObject?.toString() ?: "", attributes)
    }
  }

  companion object {
    /**
     * The context nodes under [root], in tree order.
     */
    fun getLeafs(root: TreeNode): List<CheckedTreeNode> =
      TreeUtil.treeNodeTraverser(root).preOrderDfsTraversal()
        .filterIsInstance<CheckedTreeNode>()
        .filter { node -> node.userObject is LeafNodeDescriptor }

    private fun createRoot(contexts: Collection<Context>): CheckedTreeNode {
      val root = CheckedTreeNode(GroupNodeDescriptor(KubernetesBundle.message("ContextsTree.root.text")))
      contexts
        .groupBy { context -> context.kubeConfigFile?.presentableUrl ?: context.kubeConfigUrl }
        .toSortedMap()
        .forEach { (fileName, fileContexts) ->
          val fileNode = CheckedTreeNode(GroupNodeDescriptor(fileName))
          fileContexts.sorted().forEach { context -> fileNode.add(CheckedTreeNode(LeafNodeDescriptor(context))) }
          root.add(fileNode)
        }
      return root
    }
  }
}
