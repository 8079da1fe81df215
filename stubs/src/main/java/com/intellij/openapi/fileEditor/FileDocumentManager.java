/* Stand-in for the IDE host: one document per text file. A document reads its file (and reads it again when
   the file changed on disk while the document had no unsaved changes); saving writes the document back with
   the file's own line separators. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileWithoutContent;
import com.intellij.psi.impl.DocumentImpl;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Unsaved changes always win in this stub: a file changed on disk is not read into a document that
 * has unsaved changes, and saving then overwrites the file without asking, whereas IntelliJ asks
 * the user which version to keep.
 */
public class FileDocumentManager {
  private static final Logger LOG = Logger.getInstance(FileDocumentManager.class);
  private static final Key<VirtualFile> FILE_KEY = Key.create("FileDocumentManager.file");
  private static final Key<FileState> STATE_KEY = Key.create("FileDocumentManager.state");
  private static volatile FileDocumentManager ourInstance;

  private final Application myApplication;
  private final Map<VirtualFile, Document> myDocuments = new WeakHashMap<>();

  /** What a document knows of its file: the file's stamp it was read from, and its own stamp when last in sync. */
  private static final class FileState {
    long fileStamp;
    long documentStamp;
    String lineSeparator = "\n";
  }

  protected FileDocumentManager(@Nullable Application application) {
    myApplication = application;
    // a document without unsaved changes follows its file when a refresh finds the file changed
    VirtualFileListener listener = new VirtualFileListener() {
      @Override public void contentsChanged(@NotNull VirtualFileEvent event) {
        if (event.isFromRefresh()) getCachedDocument(event.getFile());
      }
    };
    if (application != null) VirtualFileManager.getInstance().addVirtualFileListener(listener, application);
    else VirtualFileManager.getInstance().addVirtualFileListener(listener);
  }

  /**
   * A new manager, with an empty set of documents, is made whenever the current application
   * differs from the one the cached instance was made for, whereas IntelliJ returns its single
   * application service.
   */
  public static @NotNull FileDocumentManager getInstance() {
    Application application = ApplicationManager.getApplication();
    FileDocumentManager instance = ourInstance;
    if (instance == null || instance.myApplication != application) {
      synchronized (FileDocumentManager.class) {
        instance = ourInstance;
        if (instance == null || instance.myApplication != application) ourInstance = instance = new FileDocumentManager(application);
      }
    }
    return instance;
  }

  public @Nullable Document getDocument(@NotNull VirtualFile file) {
    Document document;
    synchronized (myDocuments) {
      document = myDocuments.get(file);
      if (document == null) {
        if (!file.isValid() || file.isDirectory() || file instanceof VirtualFileWithoutContent) return null;
        String text = loadText(file);
        if (text == null) return null;
        document = new DocumentImpl(text);
        document.putUserData(FILE_KEY, file);
        FileState state = new FileState();
        state.fileStamp = file.getModificationStamp();
        state.documentStamp = document.getModificationStamp();
        state.lineSeparator = detectSeparator(text);
        document.putUserData(STATE_KEY, state);
        myDocuments.put(file, document);
        return document;
      }
    }
    reloadIfChangedOnDisk(file, document);
    return document;
  }

  public @Nullable Document getCachedDocument(@NotNull VirtualFile file) {
    Document document;
    synchronized (myDocuments) {
      document = myDocuments.get(file);
    }
    if (document != null) reloadIfChangedOnDisk(file, document);
    return document;
  }

  public @Nullable VirtualFile getFile(@NotNull Document document) { return document.getUserData(FILE_KEY); }

  public boolean isDocumentUnsaved(@NotNull Document document) {
    FileState state = document.getUserData(STATE_KEY);
    return state != null && state.documentStamp != document.getModificationStamp();
  }

  public boolean isFileModified(@NotNull VirtualFile file) {
    Document document = getCachedDocument(file);
    return document != null && isDocumentUnsaved(document);
  }

  public Document @NotNull [] getUnsavedDocuments() {
    List<Document> unsaved = new ArrayList<>();
    synchronized (myDocuments) {
      for (Document document : myDocuments.values()) if (isDocumentUnsaved(document)) unsaved.add(document);
    }
    return unsaved.toArray(Document.EMPTY_ARRAY);
  }

  public void saveDocument(@NotNull Document document) {
    VirtualFile file = getFile(document);
    FileState state = document.getUserData(STATE_KEY);
    if (file == null || state == null || !isDocumentUnsaved(document) || !file.isValid()) return;
    String text = document.getText();
    try {
      if (file instanceof LightVirtualFile) {
        ((LightVirtualFile)file).setContent(this, text, true);
      }
      else {
        String content = state.lineSeparator.equals("\n") ? text : text.replace("\n", state.lineSeparator);
        file.setBinaryContent(content.getBytes(file.getCharset()), -1, -1, this);
      }
      state.fileStamp = file.getModificationStamp();
      state.documentStamp = document.getModificationStamp();
    }
    catch (IOException e) {
      LOG.warn("Cannot save " + file.getPath() + ": " + e.getMessage());
    }
  }

  public void saveAllDocuments() {
    for (Document document : getUnsavedDocuments()) saveDocument(document);
  }

  /** Reads the file again into the document, dropping unsaved changes. */
  public void reloadFromDisk(@NotNull Document document) {
    VirtualFile file = getFile(document);
    FileState state = document.getUserData(STATE_KEY);
    if (file == null || state == null) return;
    String text = loadText(file);
    if (text == null) return;
    state.lineSeparator = detectSeparator(text);
    if (!document.getText().equals(DocumentImpl.normalize(text))) document.setText(text);
    state.fileStamp = file.getModificationStamp();
    state.documentStamp = document.getModificationStamp();
  }

  private void reloadIfChangedOnDisk(VirtualFile file, Document document) {
    FileState state = document.getUserData(STATE_KEY);
    if (state == null || !file.isValid() || isDocumentUnsaved(document)) return;
    if (file.getModificationStamp() != state.fileStamp) reloadFromDisk(document);
  }

  private static @Nullable String loadText(@NotNull VirtualFile file) {
    if (file instanceof LightVirtualFile) return ((LightVirtualFile)file).getContent().toString();
    try {
      byte[] bytes = file.contentsToByteArray();
      // Binary here means a zero byte within the first 8000 bytes, and then no document is made,
      // whereas IntelliJ goes by the file's type to decide whether it is binary.
      for (int i = 0; i < Math.min(bytes.length, 8000); i++) if (bytes[i] == 0) return null; // binary
      String text = new String(bytes, file.getCharset());
      // The byte order mark is dropped from the text and is not written back by saveDocument,
      // whereas IntelliJ keeps a file's byte order mark when it saves.
      return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }
    catch (IOException e) {
      LOG.warn("Cannot read " + file.getPath() + ": " + e.getMessage());
      return null;
    }
  }

  private static String detectSeparator(String text) {
    int index = text.indexOf('\n');
    if (index > 0 && text.charAt(index - 1) == '\r') return "\r\n";
    if (index < 0 && text.indexOf('\r') >= 0) return "\r";
    return "\n";
  }
}
