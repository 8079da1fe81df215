/* Stand-in for the IDE host: how a node of the services view looks and behaves. */
package com.intellij.execution.services;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.event.MouseEvent;
import java.util.List;

public interface ServiceViewDescriptor {
  /** A client property of a content component that holds its own actions (the view adds no toolbar). */
  com.intellij.openapi.util.Key<Boolean> ACTION_HOLDER_KEY = com.intellij.openapi.util.Key.create("ServiceViewActionHolderContentComponent");

  /** The node's text and icon; by default the id as text. */
  default @NotNull com.intellij.navigation.ItemPresentation getPresentation() {
    return new com.intellij.ide.projectView.PresentationData(getId(), null, null, null);
  }

  default @Nullable String getId() { return null; }

  default @Nullable JComponent getContentComponent() { return null; }

  default @Nullable ActionGroup getToolbarActions() { return null; }

  default @Nullable ActionGroup getPopupActions() { return getToolbarActions(); }

  default @Nullable DataProvider getDataProvider() { return null; }

  default void onNodeSelected(@Nullable List<Object> selectedServices) { }

  default boolean handleDoubleClick(@NotNull MouseEvent event) { return false; }

  default boolean isVisible() { return true; }

  default boolean isContentPartVisible() { return true; }

  default @Nullable Runnable getRemover() { return null; }
}
