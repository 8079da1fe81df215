/* Stand-in for the IDE host: the project view of a project, without a window: it builds nodes from the
   project's folder, passes children through the TreeStructureProviders of plugin.xml, and remembers
   what was selected. */
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.host.HostProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class ProjectView {
  private final Project project;
  private volatile Object selectedElement;
  private volatile VirtualFile selectedFile;

  public ProjectView(@NotNull Project project) { this.project = project; }

  public static @NotNull ProjectView getInstance(@NotNull Project project) { return project.getService(ProjectView.class); }

  /** The children of [node] as the view shows them: after every tree structure provider. */
  @SuppressWarnings("unchecked")
  public @NotNull Collection<AbstractTreeNode<?>> getChildren(@NotNull AbstractTreeNode<?> node) {
    Collection<AbstractTreeNode<?>> children = new ArrayList<>((Collection<AbstractTreeNode<?>>)node.getChildren());
    ViewSettings settings = node instanceof ProjectViewNode<?> viewNode && viewNode.getSettings() != null ? viewNode.getSettings() : ViewSettings.DEFAULT;
    for (TreeStructureProvider provider : getProviders()) children = provider.modify(node, children, settings);
    for (AbstractTreeNode<?> child : children) child.setParent(node);
    return children;
  }

  public @NotNull List<TreeStructureProvider> getProviders() {
    List<TreeStructureProvider> result = new ArrayList<>();
    if (project instanceof HostProject hostProject) {
      for (Object extension : hostProject.extensions(TreeStructureProvider.EP_NAME)) {
        if (extension instanceof TreeStructureProvider provider) result.add(provider);
      }
    }
    return result;
  }

  /** Selects [element] (of [file]) in the view: it is remembered and printed. */
  public void select(@Nullable Object element, @Nullable VirtualFile file, boolean requestFocus) {
    selectedElement = element;
    selectedFile = file;
    System.out.println("[project view] select " + (file != null ? file.getPresentableUrl() : String.valueOf(element)));
  }

  public @Nullable VirtualFile getSelectedFile() { return selectedFile; }

  public void refresh() { }
}
