/* Stand-in for the IDE host: a tree model listener whose events all go to treeModelEvent. */
package com.intellij.util.ui.tree;

import org.jetbrains.annotations.NotNull;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public abstract class TreeModelAdapter implements TreeModelListener {
  public enum EventType { StructureChanged, NodesChanged, NodesInserted, NodesRemoved }

  protected void process(@NotNull TreeModelEvent event, @NotNull EventType type) { }

  @Override
  public void treeStructureChanged(TreeModelEvent event) { process(event, EventType.StructureChanged); }

  @Override
  public void treeNodesChanged(TreeModelEvent event) { process(event, EventType.NodesChanged); }

  @Override
  public void treeNodesInserted(TreeModelEvent event) { process(event, EventType.NodesInserted); }

  @Override
  public void treeNodesRemoved(TreeModelEvent event) { process(event, EventType.NodesRemoved); }
}
