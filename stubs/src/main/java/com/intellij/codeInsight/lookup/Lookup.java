/* Stand-in for the IDE host: the list of completion items shown at the caret. */
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface Lookup {
  char NORMAL_SELECT_CHAR = '\n';

  @NotNull List<LookupElement> getItems();

  @NotNull Editor getEditor();

  @Nullable Project getProject();

  boolean isShown();
}
