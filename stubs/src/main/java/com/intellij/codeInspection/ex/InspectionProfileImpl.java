/* Stand-in for the IDE host: an inspection profile that holds the registered local inspections by short
   name, each enabled unless turned off. */
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class InspectionProfileImpl implements InspectionProfile {
  private static final ExtensionPointName<Object> LOCAL_INSPECTIONS = ExtensionPointName.create("com.intellij.localInspection");

  private final String myName;
  private final Map<String, ToolsImpl> myTools = new LinkedHashMap<>();
  private boolean myInitialized;

  public InspectionProfileImpl(@NotNull String name) {
    myName = name;
  }

  @Override public @NotNull String getName() { return myName; }

  /** Takes the tools and their states of [profile]. */
  public void copyFrom(@NotNull InspectionProfileImpl profile) {
    myTools.clear();
    for (ToolsImpl tools : profile.myTools.values()) {
      myTools.put(tools.getShortName(), new ToolsImpl(tools.getShortName(), tools.isEnabled()));
    }
    myInitialized = profile.myInitialized;
  }

  /** Adds every registered local inspection that the profile does not hold yet. */
  public void initInspectionTools(@Nullable Project project) {
    for (Object tool : LOCAL_INSPECTIONS.getExtensionList()) {
      if (tool instanceof InspectionProfileEntry entry) {
        myTools.putIfAbsent(entry.getShortName(), new ToolsImpl(entry.getShortName(), true));
      }
    }
    myInitialized = true;
  }

  public boolean wasInitialized() { return myInitialized; }

  @Override
  public @Nullable ToolsImpl getToolsOrNull(@NotNull String shortName, @Nullable Project project) {
    return myTools.get(shortName);
  }
}
