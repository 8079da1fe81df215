/* Stand-in for the IDE host: the state of a file editor (caret, scroll, ...). */
package com.intellij.openapi.fileEditor;

import org.jetbrains.annotations.NotNull;

public interface FileEditorState {
  FileEditorState INSTANCE = (otherState, level) -> true;

  boolean canBeMergedWith(@NotNull FileEditorState otherState, @NotNull FileEditorStateLevel level);
}
