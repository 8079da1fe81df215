/* Stand-in for the IDE host: makes contents (tabs) and content managers. */
package com.intellij.ui.content;

import com.intellij.openapi.project.Project;
import com.intellij.ui.content.impl.ContentImpl;
import com.intellij.ui.content.impl.ContentManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface ContentFactory {
  static @NotNull ContentFactory getInstance() { return Impl.INSTANCE; }

  @NotNull Content createContent(@Nullable JComponent component, @Nullable String displayName, boolean isLockable);

  @NotNull ContentManager createContentManager(@NotNull ContentUI contentUI, boolean canCloseContents, @NotNull Project project);

  @NotNull ContentManager createContentManager(boolean canCloseContents, @NotNull Project project);

  final class Impl implements ContentFactory {
    static final Impl INSTANCE = new Impl();

    @Override
    public @NotNull Content createContent(@Nullable JComponent component, @Nullable String displayName, boolean isLockable) {
      return new ContentImpl(component, displayName, isLockable);
    }

    @Override
    public @NotNull ContentManager createContentManager(@NotNull ContentUI contentUI, boolean canCloseContents, @NotNull Project project) {
      return new ContentManagerImpl(contentUI, canCloseContents, project);
    }

    @Override
    public @NotNull ContentManager createContentManager(boolean canCloseContents, @NotNull Project project) {
      return new ContentManagerImpl(new TabbedPaneContentUI(), canCloseContents, project);
    }
  }
}
