/* Stand-in for the IDE host: hears files being opened, closed and selected in the editors of a project. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface FileEditorManagerListener extends EventListener {
  Topic<FileEditorManagerListener> FILE_EDITOR_MANAGER = new Topic<>("file editor events", FileEditorManagerListener.class, Topic.BroadcastDirection.TO_PARENT);

  default void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) { }

  default void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) { }

  default void selectionChanged(@NotNull FileEditorManagerEvent event) { }
}
