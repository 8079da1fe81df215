/*
 * Holds a shared logger and a helper that collects the checked leaves of a tree.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.CheckedTreeNode
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.DefaultMutableTreeNode

internal val LOG = Logger.getInstance(LogSourceChooserTreeDialog::class.java)

/**
 * Walks this node's subtree, and leaves that aren't CheckedTreeNode are skipped.
 */
internal val DefaultMutableTreeNode.leafs: List<CheckedTreeNode>
  get() = TreeUtil.treeNodeTraverser(this)
    .filter(CheckedTreeNode::class.java)
    .filter(CheckedTreeNode::isLeaf)
    .toList()
