/* Stand-in for the IDE host: reads one archive file: a subclass lists its entries (createEntriesMap, keyed by
   the path inside the archive, "" for the root) and reads an entry's bytes; this class answers attributes and
   children from that map, made once per handler. */
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.util.io.FileAttributes;
import kotlin.Triple;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.*;

public abstract class ArchiveHandler {
  public static final long DEFAULT_LENGTH = 0L;
  public static final long DEFAULT_TIMESTAMP = -1L;

  private final File myPath;
  private volatile Map<String, EntryInfo> myEntries;
  private volatile Map<EntryInfo, List<String>> myChildren;

  protected ArchiveHandler(@NotNull String path) { myPath = new File(path); }

  /** The archive file on the disk. */
  public @NotNull File getFile() { return myPath; }

  /** The entries of the archive by their path inside it ("" is the root). */
  protected abstract @NotNull Map<String, EntryInfo> createEntriesMap() throws IOException;

  public abstract byte @NotNull [] contentsToByteArray(@NotNull String relativePath) throws IOException;

  public @Nullable FileAttributes getAttributes(@NotNull String relativePath) {
    if (relativePath.isEmpty()) {
      return new FileAttributes(true, false, false, false, DEFAULT_LENGTH, myPath.lastModified(), false);
    }
    EntryInfo entry = getEntryInfo(relativePath);
    if (entry == null) return null;
    return new FileAttributes(entry.isDirectory, false, false, false, entry.length, entry.timestamp, false);
  }

  public String @NotNull [] list(@NotNull String relativePath) {
    EntryInfo entry = getEntryInfo(relativePath);
    if (entry == null || !entry.isDirectory) return new String[0];
    List<String> children = getChildrenMap().get(entry);
    return children == null ? new String[0] : children.toArray(new String[0]);
  }

  public @Nullable EntryInfo getEntryInfo(@NotNull String relativePath) { return getEntriesMap().get(relativePath); }

  protected @NotNull Map<String, EntryInfo> getEntriesMap() {
    Map<String, EntryInfo> entries = myEntries;
    if (entries == null) {
      synchronized (this) {
        entries = myEntries;
        if (entries == null) {
          try {
            entries = new HashMap<>(createEntriesMap());
          }
          catch (IOException e) {
            entries = new HashMap<>();
            entries.put("", createRootEntry());
          }
          myEntries = entries;
        }
      }
    }
    return entries;
  }

  private Map<EntryInfo, List<String>> getChildrenMap() {
    Map<EntryInfo, List<String>> children = myChildren;
    if (children == null) {
      children = new IdentityHashMap<>();
      for (EntryInfo entry : getEntriesMap().values()) {
        if (entry.parent != null) children.computeIfAbsent(entry.parent, e -> new ArrayList<>()).add(entry.shortName.toString());
      }
      for (List<String> names : children.values()) Collections.sort(names);
      myChildren = children;
    }
    return children;
  }

  /** Forgets the entries read so far; the next question reads the archive again. */
  public void clearCaches() {
    myEntries = null;
    myChildren = null;
  }

  public void dispose() { clearCaches(); }

  protected @NotNull EntryInfo createRootEntry() { return new EntryInfo("", true, DEFAULT_LENGTH, DEFAULT_TIMESTAMP, null); }

  /** The directory entry [entryName] of [map], made (with its parents) when missing. */
  protected @NotNull EntryInfo getOrCreate(@NotNull Map<String, EntryInfo> map, @NotNull String entryName) {
    EntryInfo entry = map.get(entryName);
    if (entry == null) {
      Triple<String, String, String> path = splitPathAndFix(entryName);
      EntryInfo parent = getOrCreate(map, path.getFirst());
      entry = new EntryInfo(path.getSecond(), true, DEFAULT_LENGTH, DEFAULT_TIMESTAMP, parent);
      map.put(path.getThird(), entry);
    }
    return entry;
  }

  /** (the parent's path, the short name, the path without leading "./", "/" and trailing "/") of an entry name. */
  protected @NotNull Triple<String, String, String> splitPathAndFix(@NotNull String entryName) {
    String name = entryName.replace('\\', '/');
    while (name.startsWith("./")) name = name.substring(2);
    while (name.startsWith("/")) name = name.substring(1);
    while (name.endsWith("/")) name = name.substring(0, name.length() - 1);
    int slash = name.lastIndexOf('/');
    String parent = slash < 0 ? "" : name.substring(0, slash);
    String shortName = slash < 0 ? name : name.substring(slash + 1);
    return new Triple<>(parent, shortName, name);
  }

  /** An entry of an archive: a file or a directory. */
  public static class EntryInfo {
    public final @NotNull CharSequence shortName;
    public final boolean isDirectory;
    public final long length;
    public final long timestamp;
    public final @Nullable EntryInfo parent;

    public EntryInfo(@NotNull CharSequence shortName, boolean isDirectory, long length, long timestamp, @Nullable EntryInfo parent) {
      this.shortName = shortName;
      this.isDirectory = isDirectory;
      this.length = length;
      this.timestamp = timestamp;
      this.parent = parent;
    }

    @Override public String toString() { return shortName.toString(); }
  }
}
