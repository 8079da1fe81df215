/* Stand-in for the IDE host: the attributes of a file. */
package com.intellij.openapi.util.io;

public final class FileAttributes {
  public enum Type { FILE, DIRECTORY, SPECIAL }

  public final Type type;
  public final byte flags;
  public final long length;
  public final long lastModified;

  public static final byte SYM_LINK = 0x01;
  public static final byte HIDDEN = 0x20;
  public static final byte READ_ONLY = 0x40;

  public FileAttributes(boolean directory, boolean special, boolean symlink, boolean hidden, long length, long lastModified, boolean writable) {
    this.type = directory ? Type.DIRECTORY : special ? Type.SPECIAL : Type.FILE;
    this.flags = (byte)((symlink ? SYM_LINK : 0) | (hidden ? HIDDEN : 0) | (writable ? 0 : READ_ONLY));
    this.length = length;
    this.lastModified = lastModified;
  }

  public boolean isFile() { return type == Type.FILE; }
  public boolean isDirectory() { return type == Type.DIRECTORY; }
  public boolean isHidden() { return (flags & HIDDEN) != 0; }
  public boolean isWritable() { return (flags & READ_ONLY) == 0; }
  public long getLength() { return length; }
  public long getLastModified() { return lastModified; }
}
