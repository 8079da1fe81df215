/* Stand-in for the IDE host: typed client properties of Swing components. */
package com.intellij.ui;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Component;

public final class ClientProperty {
  private ClientProperty() { }

  public static <T> void put(@NotNull JComponent component, @NotNull Key<T> key, @Nullable T value) { component.putClientProperty(key, value); }

  public static void put(@NotNull JComponent component, @NotNull Object key, @Nullable Object value) { component.putClientProperty(key, value); }

  @SuppressWarnings("unchecked")
  public static <T> @Nullable T get(@Nullable Component component, @NotNull Key<T> key) {
    return component instanceof JComponent c ? (T)c.getClientProperty(key) : null;
  }

  public static @Nullable Object get(@Nullable Component component, @NotNull Object key) {
    return component instanceof JComponent c ? c.getClientProperty(key) : null;
  }
}
