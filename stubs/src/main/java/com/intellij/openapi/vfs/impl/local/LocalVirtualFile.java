/* Stand-in for the IDE host: a file or directory on the local disk. It remembers what it last saw of the
   disk (existence, time stamp, size, children) so that a refresh can report what changed since. */
package com.intellij.openapi.vfs.impl.local;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.impl.VirtualFileManagerImpl;
import com.intellij.openapi.vfs.newvfs.events.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

public final class LocalVirtualFile extends VirtualFile {
  private static final AtomicLong ourStamps = new AtomicLong();

  private final LocalFileSystemImpl myFileSystem;
  private volatile Path myPath;

  // what a refresh compares with
  private boolean mySeenExists;
  private long mySeenTime;
  private long mySeenLength;
  private Set<String> mySeenChildren;

  // the modification stamp and the disk state it stands for
  private long myStamp = ourStamps.incrementAndGet();
  private long myStampTime;
  private long myStampLength;

  LocalVirtualFile(@NotNull LocalFileSystemImpl fileSystem, @NotNull Path path) {
    myFileSystem = fileSystem;
    myPath = path;
    snapshot();
    myStampTime = mySeenTime;
    myStampLength = mySeenLength;
  }

  public @NotNull Path getNioPath() { return myPath; }
  void setNioPath(@NotNull Path path) { myPath = path; }

  @Override public @NotNull String getName() {
    Path name = myPath.getFileName();
    return name == null ? myPath.toString().replace('\\', '/') : name.toString();
  }

  @Override public @NotNull VirtualFileSystem getFileSystem() { return myFileSystem; }
  @Override public @NotNull String getPath() { return myPath.toString().replace('\\', '/'); }
  @Override public boolean isWritable() { return Files.isWritable(myPath); }
  /**
   * Sets the flag on the disk and fires no event, whereas IntelliJ fires a property change event
   * for the writable attribute.
   */
  @Override public void setWritable(boolean writable) { myPath.toFile().setWritable(writable); }
  @Override public boolean isDirectory() { return Files.isDirectory(myPath); }
  /**
   * Valid here means only that the path exists on the disk right now, while in IntelliJ a file
   * stays valid until a refresh or a file operation reports its deletion.
   */
  @Override public boolean isValid() { return Files.exists(myPath); }
  @Override public boolean isInLocalFileSystem() { return true; }
  @Override public @NotNull Path toNioPath() { return myPath; }

  @Override public @Nullable VirtualFile getParent() {
    Path parent = myPath.getParent();
    return parent == null ? null : myFileSystem.intern(parent);
  }

  /**
   * Reads the directory from the disk on each call, unlike IntelliJ, which answers from its cached
   * children until a refresh.
   */
  @Override public VirtualFile[] getChildren() {
    if (!isDirectory()) return EMPTY_ARRAY;
    List<String> names = listNames();
    synchronized (this) {
      mySeenChildren = new HashSet<>(names);
    }
    VirtualFile[] children = new VirtualFile[names.size()];
    for (int i = 0; i < names.size(); i++) children[i] = myFileSystem.intern(myPath.resolve(names.get(i)));
    return children;
  }

  @Override public @Nullable VirtualFile findChild(@NotNull String name) {
    if (name.isEmpty() || name.contains("/") || name.equals(".") || name.equals("..")) return null;
    Path child = myPath.resolve(name);
    return Files.exists(child) ? myFileSystem.intern(child) : null;
  }

  private List<String> listNames() {
    if (!Files.isDirectory(myPath)) return Collections.emptyList();
    try (Stream<Path> stream = Files.list(myPath)) {
      List<String> names = new ArrayList<>();
      stream.forEach(p -> names.add(p.getFileName().toString()));
      Collections.sort(names);
      return names;
    }
    catch (IOException | UncheckedIOException e) {
      return Collections.emptyList();
    }
  }

  @Override public byte @NotNull [] contentsToByteArray() throws IOException {
    if (isDirectory()) throw new IOException("Cannot read the content of a directory: " + myPath);
    return Files.readAllBytes(myPath);
  }

  @Override public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    if (isDirectory()) throw new IOException("Cannot write the content of a directory: " + myPath);
    return new ByteArrayOutputStream() {
      private boolean closed;

      @Override public void close() throws IOException {
        if (closed) return;
        closed = true;
        byte[] bytes = toByteArray();
        long oldStamp = getModificationStamp();
        long newStamp = newModificationStamp > 0 ? newModificationStamp : ourStamps.incrementAndGet();
        IOException[] failure = {null};
        VirtualFileManagerImpl.INSTANCE.fireEvents(List.of(new VFileContentChangeEvent(requestor, LocalVirtualFile.this, oldStamp, newStamp, false)), () -> {
          try {
            Files.write(myPath, bytes);
            if (newTimeStamp > 0) Files.setLastModifiedTime(myPath, java.nio.file.attribute.FileTime.fromMillis(newTimeStamp));
            synchronized (LocalVirtualFile.this) {
              snapshot();
              myStamp = newStamp;
              myStampTime = mySeenTime;
              myStampLength = mySeenLength;
            }
          }
          catch (IOException e) {
            failure[0] = e;
          }
        });
        if (failure[0] != null) throw failure[0];
      }
    };
  }

  @Override public long getTimeStamp() {
    try {
      return Files.getLastModifiedTime(myPath).toMillis();
    }
    catch (IOException e) {
      return 0;
    }
  }

  @Override public long getLength() {
    try {
      return Files.isDirectory(myPath) ? 0 : Files.size(myPath);
    }
    catch (IOException e) {
      return 0;
    }
  }

  /**
   * The stamp moves whenever the disk time or length differ from the remembered ones, even without
   * a refresh, while in IntelliJ it changes only through file events.
   */
  @Override public synchronized long getModificationStamp() {
    long time = getTimeStamp();
    long length = getLength();
    if (time != myStampTime || length != myStampLength) {
      myStamp = ourStamps.incrementAndGet();
      myStampTime = time;
      myStampLength = length;
    }
    return myStamp;
  }

  /**
   * The asynchronous flag is ignored, so the refresh runs on the calling thread and postRunnable
   * runs right after it, unlike IntelliJ, which queues an asynchronous refresh and runs
   * postRunnable later.
   */
  @Override public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
    myFileSystem.refreshFile(this, recursive);
    if (postRunnable != null) postRunnable.run();
  }

  synchronized void snapshot() {
    mySeenExists = Files.exists(myPath);
    mySeenTime = getTimeStamp();
    mySeenLength = getLength();
  }

  synchronized void snapshotChildren() {
    mySeenChildren = new HashSet<>(listNames());
  }

  synchronized void forget() {
    mySeenExists = false;
    mySeenChildren = null;
  }

  /** Adds to [events] what changed on the disk since this file last looked. */
  void collectChanges(@NotNull List<VFileEvent> events, boolean recursive) {
    List<LocalVirtualFile> toVisit = new ArrayList<>();
    synchronized (this) {
      boolean exists = Files.exists(myPath);
      if (!exists) {
        if (mySeenExists) events.add(new VFileDeleteEvent(null, this, true));
        mySeenExists = false;
        mySeenChildren = null;
        return;
      }
      mySeenExists = true;
      if (Files.isDirectory(myPath)) {
        if (mySeenChildren != null) {
          List<String> names = listNames();
          for (String name : names) {
            if (!mySeenChildren.contains(name)) events.add(new VFileCreateEvent(null, this, name, Files.isDirectory(myPath.resolve(name)), true));
            else if (recursive) toVisit.add(myFileSystem.intern(myPath.resolve(name)));
          }
          for (String name : mySeenChildren) {
            if (!names.contains(name)) {
              LocalVirtualFile gone = myFileSystem.intern(myPath.resolve(name));
              events.add(new VFileDeleteEvent(null, gone, true));
              gone.forget();
            }
          }
          mySeenChildren = new HashSet<>(names);
        }
      }
      else {
        long time = getTimeStamp();
        long length = getLength();
        if (time != mySeenTime || length != mySeenLength) {
          long oldStamp = myStamp;
          events.add(new VFileContentChangeEvent(null, this, oldStamp, getModificationStamp(), true));
        }
        mySeenTime = time;
        mySeenLength = length;
      }
    }
    for (LocalVirtualFile child : toVisit) child.collectChanges(events, true);
  }

  @Override public String toString() { return "file://" + getPath(); }
}
