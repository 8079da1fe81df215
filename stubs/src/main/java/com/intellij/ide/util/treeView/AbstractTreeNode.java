/* Stand-in for the IDE host: a node of a tree view (project view…): a value, its children and its
   presentation. */
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Objects;

public abstract class AbstractTreeNode<T> {
  private final Project myProject;
  private T myValue;
  private AbstractTreeNode<?> myParent;

  protected AbstractTreeNode(Project project, @NotNull T value) {
    myProject = project;
    myValue = value;
  }

  public abstract @NotNull Collection<? extends AbstractTreeNode<?>> getChildren();

  protected abstract void update(@NotNull PresentationData presentation);

  /** The presentation of this node, computed now. */
  public @NotNull PresentationData getPresentation() {
    // A new presentation is built on every call; IntelliJ keeps the node's presentation between
    // updates.
    PresentationData presentation = new PresentationData();
    update(presentation);
    return presentation;
  }

  public final Project getProject() { return myProject; }

  public final T getValue() { return myValue; }

  public final void setValue(T value) { myValue = value; }

  public @Nullable AbstractTreeNode<?> getParent() { return myParent; }

  public void setParent(@Nullable AbstractTreeNode<?> parent) { myParent = parent; }

  public @Nullable VirtualFile getVirtualFile() { return null; }

  /**
   * Always false here, and navigate does nothing; IntelliJ navigates through a value that is
   * navigatable.
   */
  public boolean canNavigate() { return false; }

  public void navigate(boolean requestFocus) { }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && Objects.equals(myValue, ((AbstractTreeNode<?>)o).myValue);
  }

  @Override
  public int hashCode() { return Objects.hashCode(myValue); }

  @Override
  public String toString() {
    String text = getPresentation().getPresentableText();
    return text != null ? text : String.valueOf(myValue);
  }
}
