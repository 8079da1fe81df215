// Stand-in for the IDE host: the base of inspections (names derived from the class name).
package com.intellij.codeInspection;

import org.jetbrains.annotations.NotNull;

public abstract class InspectionProfileEntry {
  public @NotNull String getShortName() {
    String name = getClass().getSimpleName();
    return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
  }

  public @NotNull String getDisplayName() { return getShortName(); }
}
