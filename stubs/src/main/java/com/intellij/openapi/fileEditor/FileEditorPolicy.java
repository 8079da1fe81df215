/* Stand-in for the IDE host: whether a provider's editor goes with, before or instead of the default editor. */
package com.intellij.openapi.fileEditor;

public enum FileEditorPolicy { NONE, HIDE_DEFAULT_EDITOR, HIDE_OTHER_EDITORS, PLACE_BEFORE_DEFAULT_EDITOR, PLACE_AFTER_DEFAULT_EDITOR }
