/* Stand-in for the IDE host: turns batches of file changes into the single calls of a VirtualFileListener. */
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.vfs.*;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Maps each VFileEvent of a batch to one listener call built from its fields, and skips events of
 * another file system when one was given. Creations and copies produce no before-call. Delete,
 * create and copy events whose file cannot be found produce no call.
 */
public class BulkVirtualFileListenerAdapter implements BulkFileListener {
  private final VirtualFileListener myAdapted;
  private final VirtualFileSystem myFileSystem;

  public BulkVirtualFileListenerAdapter(@NotNull VirtualFileListener adapted) { this(adapted, null); }

  public BulkVirtualFileListenerAdapter(@NotNull VirtualFileListener adapted, @Nullable VirtualFileSystem fileSystem) {
    myAdapted = adapted;
    myFileSystem = fileSystem;
  }

  private boolean accepts(VFileEvent event) { return myFileSystem == null || event.getFileSystem() == myFileSystem; }

  @Override public void before(@NotNull List<? extends VFileEvent> events) {
    for (VFileEvent event : events) if (accepts(event)) fireBefore(myAdapted, event);
  }

  @Override public void after(@NotNull List<? extends VFileEvent> events) {
    for (VFileEvent event : events) if (accepts(event)) fireAfter(myAdapted, event);
  }

  public static void fireBefore(@NotNull VirtualFileListener listener, @NotNull VFileEvent event) {
    Object requestor = event.getRequestor();
    if (event instanceof VFileContentChangeEvent) {
      VFileContentChangeEvent e = (VFileContentChangeEvent)event;
      listener.beforeContentsChange(new VirtualFileEvent(requestor, e.getFile(), e.getFile().getParent(), e.getOldModificationStamp(), e.getModificationStamp()));
    }
    else if (event instanceof VFileDeleteEvent) {
      VirtualFile file = event.getFile();
      if (file != null) listener.beforeFileDeletion(new VirtualFileEvent(requestor, file, file.getParent(), 0, 0));
    }
    else if (event instanceof VFilePropertyChangeEvent) {
      VFilePropertyChangeEvent e = (VFilePropertyChangeEvent)event;
      listener.beforePropertyChange(new VirtualFilePropertyEvent(requestor, e.getFile(), e.getPropertyName(), e.getOldValue(), e.getNewValue()));
    }
    else if (event instanceof VFileMoveEvent) {
      VFileMoveEvent e = (VFileMoveEvent)event;
      listener.beforeFileMovement(new VirtualFileMoveEvent(requestor, e.getFile(), e.getOldParent(), e.getNewParent()));
    }
  }

  public static void fireAfter(@NotNull VirtualFileListener listener, @NotNull VFileEvent event) {
    Object requestor = event.getRequestor();
    if (event instanceof VFileContentChangeEvent) {
      VFileContentChangeEvent e = (VFileContentChangeEvent)event;
      listener.contentsChanged(new VirtualFileEvent(requestor, e.getFile(), e.getFile().getParent(), e.getOldModificationStamp(), e.getModificationStamp()));
    }
    else if (event instanceof VFileCopyEvent) {
      VFileCopyEvent e = (VFileCopyEvent)event;
      VirtualFile created = e.findCreatedFile();
      if (created != null) listener.fileCopied(new VirtualFileCopyEvent(requestor, e.getFile(), created));
    }
    else if (event instanceof VFileCreateEvent) {
      VirtualFile file = event.getFile();
      if (file != null) listener.fileCreated(new VirtualFileEvent(requestor, file, file.getParent(), 0, 0));
    }
    else if (event instanceof VFileDeleteEvent) {
      VirtualFile file = event.getFile();
      if (file != null) listener.fileDeleted(new VirtualFileEvent(requestor, file, file.getParent(), 0, 0));
    }
    else if (event instanceof VFilePropertyChangeEvent) {
      VFilePropertyChangeEvent e = (VFilePropertyChangeEvent)event;
      listener.propertyChanged(new VirtualFilePropertyEvent(requestor, e.getFile(), e.getPropertyName(), e.getOldValue(), e.getNewValue()));
    }
    else if (event instanceof VFileMoveEvent) {
      VFileMoveEvent e = (VFileMoveEvent)event;
      listener.fileMoved(new VirtualFileMoveEvent(requestor, e.getFile(), e.getOldParent(), e.getNewParent()));
    }
  }
}
