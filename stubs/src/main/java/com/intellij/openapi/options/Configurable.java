/* Stand-in for the IDE host: a settings page (registered with projectConfigurable / applicationConfigurable). */
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nullable;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  default @Nullable String getHelpTopic() { return null; }
}
