/* Stand-in for the IDE host: makes contents (tabs) and content managers. */
package com.intellij.ui.content;

import com.intellij.ui.content.impl.ContentImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface ContentFactory {
  /**
   * This stub always gives one fixed instance, while the IDE gets the factory as an application
   * service.
   */
  static @NotNull ContentFactory getInstance() { return Impl.INSTANCE; }

  @NotNull Content createContent(@Nullable JComponent component, @Nullable String displayName, boolean isLockable);

  final class Impl implements ContentFactory {
    static final Impl INSTANCE = new Impl();

    @Override
    public @NotNull Content createContent(@Nullable JComponent component, @Nullable String displayName, boolean isLockable) {
      return new ContentImpl(component, displayName, isLockable);
    }
  }
}
