/* Stand-in for the IDE host: a text attributes key with its name on a colour settings page. */
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

public final class AttributesDescriptor {
  private final Supplier<String> displayName;
  private final TextAttributesKey key;

  public AttributesDescriptor(@NotNull String displayName, @NotNull TextAttributesKey key) { this(() -> displayName, key); }

  public AttributesDescriptor(@NotNull Supplier<String> displayName, @NotNull TextAttributesKey key) {
    this.displayName = displayName;
    this.key = key;
  }

  public @NotNull TextAttributesKey getKey() { return key; }

  public @NotNull String getDisplayName() { return displayName.get(); }

  @Override
  public String toString() { return getDisplayName(); }
}
