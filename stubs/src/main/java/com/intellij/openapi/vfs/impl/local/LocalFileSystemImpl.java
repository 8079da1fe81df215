/* Stand-in for the IDE host: the local disk as a virtual file system. Each path is one VirtualFile object
   (interned), content is read from and written to the disk, and refresh compares the disk with what was
   seen before and reports the changes. */
package com.intellij.openapi.vfs.impl.local;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.impl.VirtualFileManagerImpl;
import com.intellij.openapi.vfs.newvfs.events.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one LocalVirtualFile per normalized absolute path in a map, so lookups and refreshes hand
 * back the same object, and a rename or move re-keys the affected entries. Changes made through
 * this class run inside VirtualFileManagerImpl.fireEvents. An IOException from the change is kept
 * and rethrown only after the after-events have gone out.
 */
public final class LocalFileSystemImpl extends LocalFileSystem {
  public static final LocalFileSystemImpl INSTANCE = new LocalFileSystemImpl();

  private final Map<Path, LocalVirtualFile> myFiles = new ConcurrentHashMap<>();

  private LocalFileSystemImpl() { }

  @Override public @NotNull String getProtocol() { return PROTOCOL; }
  @Override public boolean isReadOnly() { return false; }
  /**
   * Only Windows counts as case-insensitive here, while IntelliJ also treats macOS file systems as
   * case-insensitive by default.
   */
  @Override public boolean isCaseSensitive() { return !System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows"); }

  static @Nullable Path toNio(@NotNull String path) {
    if (path.startsWith(PROTOCOL_PREFIX)) path = path.substring(PROTOCOL_PREFIX.length());
    if (path.isEmpty()) return null;
    try {
      return Paths.get(path.replace('/', File.separatorChar)).toAbsolutePath().normalize();
    }
    catch (InvalidPathException e) {
      return null;
    }
  }

  /** The one VirtualFile object for [path], whether or not it exists. */
  @NotNull LocalVirtualFile intern(@NotNull Path path) {
    return myFiles.computeIfAbsent(path, p -> new LocalVirtualFile(this, p));
  }

  @Nullable LocalVirtualFile internIfExists(@Nullable Path path) {
    if (path == null) return null;
    LocalVirtualFile known = myFiles.get(path);
    if (known != null) return known.isValid() ? known : null;
    return Files.exists(path) ? intern(path) : null;
  }

  /** Re-keys the interned objects under [oldPath] after a rename or move, so that they keep their identity. */
  synchronized void moved(@NotNull Path oldPath, @NotNull Path newPath) {
    for (Map.Entry<Path, LocalVirtualFile> entry : new ArrayList<>(myFiles.entrySet())) {
      Path path = entry.getKey();
      if (!path.startsWith(oldPath)) continue;
      Path replaced = newPath.resolve(oldPath.relativize(path)).normalize();
      myFiles.remove(path);
      entry.getValue().setNioPath(replaced);
      myFiles.put(replaced, entry.getValue());
    }
  }

  @Override public @Nullable VirtualFile findFileByPath(@NotNull String path) { return internIfExists(toNio(path)); }
  @Override public @Nullable VirtualFile findFileByPathIfCached(@NotNull String path) {
    Path nio = toNio(path);
    LocalVirtualFile file = nio == null ? null : myFiles.get(nio);
    return file != null && file.isValid() ? file : null;
  }
  @Override public @Nullable VirtualFile findFileByIoFile(@NotNull File file) { return internIfExists(file.toPath().toAbsolutePath().normalize()); }
  @Override public @Nullable VirtualFile findFileByNioFile(@NotNull Path file) { return internIfExists(file.toAbsolutePath().normalize()); }

  @Override public @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path) { return refreshAndFind(toNio(path)); }
  @Override public @Nullable VirtualFile refreshAndFindFileByIoFile(@NotNull File file) { return refreshAndFind(file.toPath().toAbsolutePath().normalize()); }
  @Override public @Nullable VirtualFile refreshAndFindFileByNioFile(@NotNull Path file) { return refreshAndFind(file.toAbsolutePath().normalize()); }

  private @Nullable VirtualFile refreshAndFind(@Nullable Path path) {
    if (path == null) return null;
    Path parent = path.getParent();
    if (parent != null) {
      LocalVirtualFile known = myFiles.get(parent);
      if (known != null) refreshFile(known, false);
    }
    LocalVirtualFile file = internIfExists(path);
    if (file != null) refreshFile(file, false);
    return file;
  }

  @Override public @Nullable Path getNioPath(@NotNull VirtualFile file) { return file instanceof LocalVirtualFile ? ((LocalVirtualFile)file).getNioPath() : null; }

  /**
   * Ignores asynchronous and rescans only files already interned, each non-recursively, delivering
   * all changes in one batch before returning.
   */
  @Override public void refresh(boolean asynchronous) {
    List<LocalVirtualFile> roots = new ArrayList<>(myFiles.values());
    roots.sort(Comparator.comparing(LocalVirtualFile::getNioPath));
    List<VFileEvent> events = new ArrayList<>();
    for (LocalVirtualFile file : roots) file.collectChanges(events, false);
    fire(events);
  }

  @Override public void refreshIoFiles(@NotNull Iterable<? extends File> files, boolean async, boolean recursive, @Nullable Runnable onFinish) {
    List<Path> paths = new ArrayList<>();
    for (File file : files) paths.add(file.toPath());
    refreshNioFiles(paths, async, recursive, onFinish);
  }

  /**
   * A path that is neither interned itself nor has an interned parent is dropped without any
   * refresh.
   */
  @Override public void refreshNioFiles(@NotNull Iterable<? extends Path> files, boolean async, boolean recursive, @Nullable Runnable onFinish) {
    List<VirtualFile> virtualFiles = new ArrayList<>();
    for (Path path : files) {
      Path normalized = path.toAbsolutePath().normalize();
      LocalVirtualFile known = myFiles.get(normalized);
      if (known != null) virtualFiles.add(known);
      else {
        LocalVirtualFile parent = normalized.getParent() == null ? null : myFiles.get(normalized.getParent());
        if (parent != null) virtualFiles.add(parent);
      }
    }
    refreshFiles(virtualFiles, async, recursive, onFinish);
  }

  /**
   * async is ignored: changes are collected and fired first, and then onFinish runs on the calling
   * thread before this method returns.
   */
  @Override public void refreshFiles(@NotNull Iterable<? extends VirtualFile> files, boolean async, boolean recursive, @Nullable Runnable onFinish) {
    List<VFileEvent> events = new ArrayList<>();
    for (VirtualFile file : files) if (file instanceof LocalVirtualFile) ((LocalVirtualFile)file).collectChanges(events, recursive);
    fire(events);
    if (onFinish != null) onFinish.run();
  }

  void refreshFile(@NotNull LocalVirtualFile file, boolean recursive) {
    List<VFileEvent> events = new ArrayList<>();
    file.collectChanges(events, recursive);
    fire(events);
  }

  private static void fire(List<VFileEvent> events) { VirtualFileManagerImpl.INSTANCE.fireEvents(events, () -> { }); }

  // changes made through the VFS

  @Override public void deleteFile(Object requestor, @NotNull VirtualFile file) throws IOException {
    LocalVirtualFile local = (LocalVirtualFile)file;
    IOException[] failure = {null};
    VirtualFileManagerImpl.INSTANCE.fireEvents(List.of(new VFileDeleteEvent(requestor, file, false)), () -> {
      try {
        deleteRecursively(local.getNioPath());
        local.forget();
        LocalVirtualFile parent = (LocalVirtualFile)local.getParent();
        if (parent != null) parent.snapshotChildren();
      }
      catch (IOException e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null) throw failure[0];
  }

  private static void deleteRecursively(Path path) throws IOException {
    if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) return;
    Files.walkFileTree(path, new SimpleFileVisitor<>() {
      @Override public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        Files.delete(file);
        return FileVisitResult.CONTINUE;
      }

      @Override public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
        Files.delete(dir);
        return FileVisitResult.CONTINUE;
      }
    });
  }

  @Override public void renameFile(Object requestor, @NotNull VirtualFile file, @NotNull String newName) throws IOException {
    LocalVirtualFile local = (LocalVirtualFile)file;
    String oldName = file.getName();
    Path oldPath = local.getNioPath();
    Path newPath = oldPath.resolveSibling(newName);
    IOException[] failure = {null};
    VirtualFileManagerImpl.INSTANCE.fireEvents(List.of(new VFilePropertyChangeEvent(requestor, file, VirtualFile.PROP_NAME, oldName, newName, false)), () -> {
      try {
        Files.move(oldPath, newPath);
        moved(oldPath, newPath);
        LocalVirtualFile parent = (LocalVirtualFile)local.getParent();
        if (parent != null) parent.snapshotChildren();
      }
      catch (IOException e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null) throw failure[0];
  }

  @Override public void moveFile(Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile newParent) throws IOException {
    LocalVirtualFile local = (LocalVirtualFile)file;
    VirtualFile oldParent = file.getParent();
    Path oldPath = local.getNioPath();
    Path newPath = ((LocalVirtualFile)newParent).getNioPath().resolve(file.getName());
    IOException[] failure = {null};
    VirtualFileManagerImpl.INSTANCE.fireEvents(List.of(new VFileMoveEvent(requestor, file, oldParent, newParent, file.getPath())), () -> {
      try {
        Files.move(oldPath, newPath);
        moved(oldPath, newPath);
        if (oldParent != null) ((LocalVirtualFile)oldParent).snapshotChildren();
        ((LocalVirtualFile)newParent).snapshotChildren();
      }
      catch (IOException e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null) throw failure[0];
  }

  @Override public @NotNull VirtualFile createChildFile(Object requestor, @NotNull VirtualFile parent, @NotNull String name) throws IOException {
    return create(requestor, (LocalVirtualFile)parent, name, false);
  }

  @Override public @NotNull VirtualFile createChildDirectory(Object requestor, @NotNull VirtualFile parent, @NotNull String name) throws IOException {
    return create(requestor, (LocalVirtualFile)parent, name, true);
  }

  private VirtualFile create(Object requestor, LocalVirtualFile parent, String name, boolean directory) throws IOException {
    Path path = parent.getNioPath().resolve(name);
    if (Files.exists(path)) throw new IOException("File already exists: " + path);
    IOException[] failure = {null};
    VirtualFileManagerImpl.INSTANCE.fireEvents(List.of(new VFileCreateEvent(requestor, parent, name, directory, false)), () -> {
      try {
        if (directory) Files.createDirectory(path);
        else Files.createFile(path);
        intern(path).snapshot();
        parent.snapshotChildren();
      }
      catch (IOException e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null) throw failure[0];
    return intern(path);
  }

  @Override public @NotNull VirtualFile copyFile(Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile newParent, @NotNull String copyName) throws IOException {
    Path target = ((LocalVirtualFile)newParent).getNioPath().resolve(copyName);
    IOException[] failure = {null};
    VirtualFileManagerImpl.INSTANCE.fireEvents(List.of(new VFileCopyEvent(requestor, file, newParent, copyName)), () -> {
      try {
        if (file instanceof LocalVirtualFile) Files.copy(((LocalVirtualFile)file).getNioPath(), target, StandardCopyOption.REPLACE_EXISTING);
        else Files.write(target, file.contentsToByteArray());
        intern(target).snapshot();
        ((LocalVirtualFile)newParent).snapshotChildren();
      }
      catch (IOException e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null) throw failure[0];
    return intern(target);
  }
}
