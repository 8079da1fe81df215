/* Stand-in for the IDE host: a finished completion session: its project, editor, parameters and lookup. */
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompletionProgressIndicator {
  private final Project myProject;
  private final Editor myEditor;
  private final CompletionParameters myParameters;
  private final LookupImpl myLookup;

  public CompletionProgressIndicator(@NotNull Project project, @NotNull Editor editor, @Nullable CompletionParameters parameters, @NotNull LookupImpl lookup) {
    myProject = project;
    myEditor = editor;
    myParameters = parameters;
    myLookup = lookup;
  }

  public @NotNull Project getProject() { return myProject; }

  public @NotNull Editor getEditor() { return myEditor; }

  public @Nullable CompletionParameters getParameters() { return myParameters; }

  public @NotNull LookupImpl getLookup() { return myLookup; }

  /**
   * Always false in this stub, unlike the IDE, where a session is canceled when the user types on
   * or closes the lookup.
   */
  public boolean isCanceled() { return false; }
}
