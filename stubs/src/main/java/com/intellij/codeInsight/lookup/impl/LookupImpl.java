/* Stand-in for the IDE host: a lookup that keeps its items; nothing is painted. */
package com.intellij.codeInsight.lookup.impl;

import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class LookupImpl implements Lookup {
  private final Project myProject;
  private final Editor myEditor;
  private final List<LookupElement> myItems;
  private volatile boolean myShown = true;

  public LookupImpl(@Nullable Project project, @NotNull Editor editor, @NotNull List<? extends LookupElement> items) {
    myProject = project;
    myEditor = editor;
    myItems = new ArrayList<>(items);
  }

  @Override public @NotNull List<LookupElement> getItems() { return myItems; }

  @Override public @NotNull Editor getEditor() { return myEditor; }

  @Override public @Nullable Project getProject() { return myProject; }

  @Override public boolean isShown() { return myShown; }

  /**
   * The explicitly flag is ignored and only the shown flag is cleared; the host's lookup also
   * closes its popup and notifies its listeners.
   */
  public void hideLookup(boolean explicitly) { myShown = false; }

  public void hide() { hideLookup(true); }
}
