/* Stand-in for the IDE host: a UI object (component, view node) that puts its data in a sink. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface UiDataProvider {
  void uiDataSnapshot(@NotNull DataSink sink);

  static @NotNull UiDataProvider wrapComponent(@NotNull javax.swing.JComponent component, @NotNull UiDataProvider provider) {
    component.putClientProperty(DataManagerKeys.UI_DATA_PROVIDER, provider);
    return provider;
  }
}
