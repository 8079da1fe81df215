/* Stand-in for the IDE host: a text file that lives in memory only (content, name and file type). */
package com.intellij.testFramework;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.NonPhysicalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

public class LightVirtualFile extends LightVirtualFileBase {
  private static final AtomicLong ourStamps = new AtomicLong(1);

  private CharSequence myContent;
  private Language myLanguage;

  public LightVirtualFile() { this(""); }

  public LightVirtualFile(@NotNull String name) { this(name, ""); }

  public LightVirtualFile(@NotNull String name, @NotNull CharSequence content) { this(name, (FileType)null, content); }

  public LightVirtualFile(@NotNull String name, @Nullable FileType fileType, @NotNull CharSequence text) {
    this(name, fileType, text, ourStamps.incrementAndGet());
  }

  public LightVirtualFile(@NotNull String name, @Nullable FileType fileType, @NotNull CharSequence text, long modificationStamp) {
    super(name, fileType, modificationStamp);
    myContent = text;
  }

  public LightVirtualFile(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    this(name, language.getAssociatedFileType(), text);
    myLanguage = language;
  }

  public @Nullable Language getLanguage() { return myLanguage; }

  public @NotNull CharSequence getContent() { return myContent; }

  /**
   * The requestor and fireEvent are ignored here, so no listener hears of the change; the IDE's
   * LightVirtualFile can send content-change events when fireEvent is true.
   */
  public void setContent(Object requestor, @NotNull CharSequence content, boolean fireEvent) {
    myContent = content;
    setModificationStamp(ourStamps.incrementAndGet());
    setTimeStamp(System.currentTimeMillis());
  }

  @Override public byte @NotNull [] contentsToByteArray() { return myContent.toString().getBytes(getCharset()); }

  @Override public long getLength() { return contentsToByteArray().length; }

  @Override public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    if (!isWritable()) throw new IOException("Not writable: " + getName());
    return new ByteArrayOutputStream() {
      @Override public void close() {
        setContent(requestor, new String(toByteArray(), getCharset()), true);
        if (newModificationStamp > 0) setModificationStamp(newModificationStamp);
      }
    };
  }

  @Override public String toString() { return "LightVirtualFile: " + getPresentableUrl(); }

  /** The file system of the files kept in memory. */
  public static final class LightFileSystem extends VirtualFileSystem implements NonPhysicalFileSystem {
    public static final String PROTOCOL = "mock";
    private static final LightFileSystem INSTANCE = new LightFileSystem();

    public static @NotNull LightFileSystem getInstance() { return INSTANCE; }

    @Override public @NotNull String getProtocol() { return PROTOCOL; }
    @Override public @Nullable VirtualFile findFileByPath(@NotNull String path) { return null; }
    @Override public void refresh(boolean asynchronous) { }
    @Override public @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path) { return null; }
  }
}
