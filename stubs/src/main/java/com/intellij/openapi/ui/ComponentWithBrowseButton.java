/* Stand-in for the IDE host: a component with a "browse" button beside it; pressing the button
   (getButton().doClick()) runs the browse listeners. */
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.nio.file.Path;

/**
 * Puts the child in the centre and a plain JButton labelled "..." to the east; the host's version
 * uses a fixed-size button, which its getButton returns, and its dispose removes the button's
 * action listeners, while this empty dispose leaves them attached.
 */
public class ComponentWithBrowseButton<Comp extends JComponent> extends JPanel implements Disposable {
  private final Comp component;
  private final JButton button = new JButton("...");

  public ComponentWithBrowseButton(@NotNull Comp component, @Nullable ActionListener browseActionListener) {
    super(new BorderLayout());
    this.component = component;
    add(component, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
    if (browseActionListener != null) button.addActionListener(browseActionListener);
  }

  public final @NotNull Comp getChildComponent() { return component; }

  public @NotNull JButton getButton() { return button; }

  public void addActionListener(@NotNull ActionListener listener) { button.addActionListener(listener); }

  public void removeActionListener(@NotNull ActionListener listener) { button.removeActionListener(listener); }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    component.setEnabled(enabled);
    button.setEnabled(enabled);
  }

  /** On browse, lets the user choose a file with [descriptor] and gives it to [accessor]. */
  public void addBrowseFolderListener(@Nullable Project project, @NotNull FileChooserDescriptor descriptor, @NotNull TextComponentAccessor<? super Comp> accessor) {
    addActionListener(e -> {
      String current = accessor.getText(component);
      Path currentPath = current == null || current.isBlank() ? null : safePath(current);
      VirtualFile toSelect = currentPath == null ? null : LocalFileSystem.getInstance().findFileByNioFile(currentPath);
      VirtualFile chosen = FileChooser.chooseFile(descriptor, this, project, toSelect);
      if (chosen != null) accessor.setText(component, chosen.getPresentableUrl());
    });
  }

  private static @Nullable Path safePath(String text) {
    try {
      return Path.of(text);
    }
    catch (RuntimeException e) {
      return null;
    }
  }

  @Override
  public void dispose() { }
}
