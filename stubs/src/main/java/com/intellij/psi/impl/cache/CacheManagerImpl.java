/* Stand-in for the IDE host: the word search of a project. A file's words are the runs of identifier characters
   (letters, digits, '_' and '$') of its text (the open document's text if it has one), kept until the file or
   document changes. A search word with other characters (e.g. "my-app") is found where all its identifier
   parts are. The kinds of text (code, strings, comments) are not told apart: every word of a file counts. */
package com.intellij.psi.impl.cache;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectFileWalker;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class CacheManagerImpl implements CacheManager {
  private static final Key<CacheManagerImpl> KEY = Key.create("CacheManagerImpl");
  private static final long MAX_FILE_LENGTH = 20L * 1024 * 1024;

  private final Project myProject;
  private final Map<VirtualFile, FileWords> myWords = new WeakHashMap<>();

  private CacheManagerImpl(@NotNull Project project) { myProject = project; }

  public static @NotNull CacheManagerImpl getInstanceImpl(@NotNull Project project) {
    CacheManagerImpl manager = project.getUserData(KEY);
    if (manager == null) {
      synchronized (CacheManagerImpl.class) {
        manager = project.getUserData(KEY);
        if (manager == null) project.putUserData(KEY, manager = new CacheManagerImpl(project));
      }
    }
    return manager;
  }

  @Override public PsiFile @NotNull [] getFilesWithWord(@NotNull String word, short occurenceMask, @NotNull GlobalSearchScope scope, boolean caseSensitively) {
    List<PsiFile> files = new ArrayList<>();
    processFilesWithWord(file -> { files.add(file); return true; }, word, occurenceMask, scope, caseSensitively);
    return files.toArray(PsiFile.EMPTY_ARRAY);
  }

  @Override public VirtualFile @NotNull [] getVirtualFilesWithWord(@NotNull String word, short occurenceMask, @NotNull GlobalSearchScope scope, boolean caseSensitively) {
    List<VirtualFile> files = new ArrayList<>();
    processVirtualFilesWithAllWords(Collections.singletonList(word), occurenceMask, scope, caseSensitively, file -> { files.add(file); return true; });
    return files.toArray(VirtualFile.EMPTY_ARRAY);
  }

  @Override public boolean processFilesWithWord(@NotNull Processor<? super PsiFile> processor, @NotNull String word, short occurenceMask,
                                                @NotNull GlobalSearchScope scope, boolean caseSensitively) {
    PsiManager manager = PsiManager.getInstance(myProject);
    return processVirtualFilesWithAllWords(Collections.singletonList(word), occurenceMask, scope, caseSensitively, file -> {
      PsiFile psiFile = manager.findFile(file);
      return psiFile == null || processor.process(psiFile);
    });
  }

  @Override public boolean processVirtualFilesWithAllWords(@NotNull Collection<String> words, short occurenceMask, @NotNull GlobalSearchScope scope,
                                                           boolean caseSensitively, @NotNull Processor<? super VirtualFile> processor) {
    List<String> wanted = new ArrayList<>(words);
    // Each search reads and splits every file of the scope, and occurenceMask is never consulted.
    // The IntelliJ Platform instead looks the words up in its word index and keeps only hits in
    // the search contexts that the mask names.
    return ProjectFileWalker.processFiles(myProject, scope, file -> !hasAllWords(file, wanted, caseSensitively) || processor.process(file));
  }

  /** Whether the text of [file] holds every one of [words]. */
  public boolean hasAllWords(@NotNull VirtualFile file, @NotNull Collection<String> words, boolean caseSensitively) {
    FileWords fileWords = wordsOf(file);
    if (fileWords == null) return false;
    for (String word : words) {
      if (!fileWords.has(word, caseSensitively)) return false;
    }
    return true;
  }

  private @Nullable FileWords wordsOf(@NotNull VirtualFile file) {
    if (!file.isValid() || file.isDirectory() || file.getFileType().isBinary()) return null;
    Document document = FileDocumentManager.getInstance().getCachedDocument(file);
    long stamp = document != null ? document.getModificationStamp() : file.getTimeStamp() * 31 + file.getLength();
    synchronized (myWords) {
      FileWords cached = myWords.get(file);
      if (cached != null && cached.myStamp == stamp && cached.myFromDocument == (document != null)) return cached;
    }
    CharSequence text;
    if (document != null) text = document.getImmutableCharSequence();
    else {
      if (file.getLength() > MAX_FILE_LENGTH) return null;
      try {
        text = new String(file.contentsToByteArray(), file.getCharset() != null ? file.getCharset() : StandardCharsets.UTF_8);
      }
      catch (IOException e) {
        return null;
      }
    }
    FileWords words = new FileWords(stamp, document != null, text);
    synchronized (myWords) {
      myWords.put(file, words);
    }
    return words;
  }

  private static boolean isWordChar(char c) { return Character.isJavaIdentifierPart(c) && c != 0; }

  /** The identifier parts of [text]. */
  static @NotNull List<String> splitWords(@NotNull CharSequence text) {
    List<String> words = new ArrayList<>();
    int start = -1;
    for (int i = 0; i <= text.length(); i++) {
      boolean word = i < text.length() && isWordChar(text.charAt(i));
      if (word && start < 0) start = i;
      else if (!word && start >= 0) {
        words.add(text.subSequence(start, i).toString());
        start = -1;
      }
    }
    return words;
  }

  private static final class FileWords {
    final long myStamp;
    final boolean myFromDocument;
    final String myText;
    final Set<String> myWords = new HashSet<>();
    final Set<String> myLowerWords = new HashSet<>();

    FileWords(long stamp, boolean fromDocument, @NotNull CharSequence text) {
      myStamp = stamp;
      myFromDocument = fromDocument;
      myText = text.toString();
      for (String word : splitWords(text)) {
        myWords.add(word);
        myLowerWords.add(word.toLowerCase(Locale.ROOT));
      }
    }

    boolean has(@NotNull String word, boolean caseSensitively) {
      List<String> parts = splitWords(word);
      if (parts.isEmpty()) {
        return word.isEmpty() || (caseSensitively ? myText.contains(word) : myText.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT)));
      }
      for (String part : parts) {
        if (caseSensitively ? !myWords.contains(part) : !myLowerWords.contains(part.toLowerCase(Locale.ROOT))) return false;
      }
      return true;
    }
  }
}
