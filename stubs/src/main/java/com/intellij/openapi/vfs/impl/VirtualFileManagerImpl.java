/* Stand-in for the IDE host: the one VirtualFileManager: the file systems by protocol and the delivery of
   file changes (to VirtualFileListeners and, on the application message bus, to VFS_CHANGES). */
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.*;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.host.HostApplication;
import standin.host.Registration;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Local and light file systems are built in. Any other protocol is looked up among the host
 * plugin's com.intellij.virtualFileSystem registrations by their key attribute, then cached.
 * fireEvents runs a change between notifications: before-events go to the message bus and then to
 * listeners, and after-events go out in the reverse order.
 */
public final class VirtualFileManagerImpl extends VirtualFileManager {
  private static final Logger LOG = Logger.getInstance(VirtualFileManagerImpl.class);
  public static final VirtualFileManagerImpl INSTANCE = new VirtualFileManagerImpl();

  private final List<VirtualFileListener> myListeners = new CopyOnWriteArrayList<>();
  private final Map<String, VirtualFileSystem> myRegistered = new ConcurrentHashMap<>();
  private final AtomicLong myModificationCount = new AtomicLong();

  private VirtualFileManagerImpl() { }

  @Override public @Nullable VirtualFileSystem getFileSystem(@Nullable String protocol) {
    if (protocol == null) return null;
    if (protocol.equals(LocalFileSystem.PROTOCOL)) return LocalFileSystem.getInstance();
    if (protocol.equals(LightVirtualFile.LightFileSystem.PROTOCOL)) return LightVirtualFile.LightFileSystem.getInstance();
    VirtualFileSystem known = myRegistered.get(protocol);
    if (known != null) return known;
    Application application = ApplicationManager.getApplication();
    if (!(application instanceof HostApplication)) return null;
    HostApplication host = (HostApplication)application;
    for (Registration registration : host.getPlugin().getRegistrations()) {
      if (!registration.getKind().equals("com.intellij.virtualFileSystem") || !protocol.equals(registration.getAttributes().get("key"))) continue;
      try {
        VirtualFileSystem fileSystem = (VirtualFileSystem)host.instantiate(Class.forName(registration.getClassName(), true, getClass().getClassLoader()));
        VirtualFileSystem previous = myRegistered.putIfAbsent(protocol, fileSystem);
        return previous != null ? previous : fileSystem;
      }
      catch (ClassNotFoundException e) {
        LOG.warn("File system class not found: " + registration.getClassName());
      }
    }
    return null;
  }

  @Override public @Nullable VirtualFile findFileByUrl(@NotNull String url) {
    VirtualFileSystem fileSystem = getFileSystem(extractProtocol(url));
    return fileSystem == null ? null : fileSystem.findFileByPath(extractPath(url));
  }

  @Override public @Nullable VirtualFile findFileByNioPath(@NotNull Path path) { return LocalFileSystem.getInstance().findFileByNioFile(path); }
  @Override public @Nullable VirtualFile refreshAndFindFileByNioPath(@NotNull Path path) { return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path); }

  @Override public void addVirtualFileListener(@NotNull VirtualFileListener listener) { myListeners.add(listener); }

  @Override public void addVirtualFileListener(@NotNull VirtualFileListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Override public void refreshWithoutFileWatcher(boolean asynchronous) { LocalFileSystem.getInstance().refresh(asynchronous); }

  @Override public long getModificationCount() { return myModificationCount.get(); }

  /** Tells the listeners about [events] before and after [change] makes them happen. */
  public void fireEvents(@NotNull List<? extends VFileEvent> events, @NotNull Runnable change) {
    // An empty batch runs the change without notifying anyone or raising the modification count.
    if (events.isEmpty()) {
      change.run();
      return;
    }
    Application application = ApplicationManager.getApplication();
    boolean bus = application != null && !application.isDisposed();
    if (bus) application.getMessageBus().syncPublisher(VFS_CHANGES).before(events);
    for (VirtualFileListener listener : myListeners) for (VFileEvent event : events) BulkVirtualFileListenerAdapter.fireBefore(listener, event);
    change.run();
    myModificationCount.incrementAndGet();
    for (VirtualFileListener listener : myListeners) for (VFileEvent event : events) BulkVirtualFileListenerAdapter.fireAfter(listener, event);
    if (bus) application.getMessageBus().syncPublisher(VFS_CHANGES).after(events);
  }
}
