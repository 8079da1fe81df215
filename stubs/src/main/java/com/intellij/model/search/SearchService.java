/* Stand-in for the IDE host: the word search. It reads the files of the scope (in the language asked for)
   and hands each whole-word occurrence, with the leaf it starts in, to the query's mapper. */
package com.intellij.model.search;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.ProjectFileWalker;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class SearchService {
  private static final SearchService INSTANCE = new SearchService();

  public static @NotNull SearchService getInstance() { return INSTANCE; }

  public @NotNull SearchWordQueryBuilder searchWord(@NotNull Project project, @NotNull String word) {
    return new SearchWordQueryBuilder(project, word);
  }

  public static final class SearchWordQueryBuilder {
    private final Project myProject;
    private final String myWord;
    private Language myLanguage;
    private SearchScope myScope;
    private boolean myCaseSensitive = true;

    private SearchWordQueryBuilder(Project project, String word) {
      myProject = project;
      myWord = word;
    }

    public @NotNull SearchWordQueryBuilder inFilesWithLanguage(@NotNull Language language) { myLanguage = language; return this; }
    public @NotNull SearchWordQueryBuilder inScope(@NotNull SearchScope scope) { myScope = scope; return this; }
    /**
     * The contexts are ignored, so matches in comments and string literals are reported too,
     * unlike IntelliJ's search, which keeps only occurrences in the asked contexts.
     */
    public @NotNull SearchWordQueryBuilder inContexts(@NotNull SearchContext context, @NotNull SearchContext... others) { return this; }
    public @NotNull SearchWordQueryBuilder caseSensitive(boolean caseSensitive) { myCaseSensitive = caseSensitive; return this; }

    public <T> @NotNull Query<T> buildQuery(@NotNull LeafOccurrenceMapper<T> mapper) {
      return new Query<>(() -> {
        List<T> result = new ArrayList<>();
        for (PsiFile file : files()) {
          String text = file.getText();
          String haystack = myCaseSensitive ? text : text.toLowerCase();
          String needle = myCaseSensitive ? myWord : myWord.toLowerCase();
          for (int i = haystack.indexOf(needle); i >= 0 && !needle.isEmpty(); i = haystack.indexOf(needle, i + 1)) {
            int end = i + needle.length();
            if (i > 0 && isWordPart(text.charAt(i - 1)) || end < text.length() && isWordPart(text.charAt(end))) continue;
            PsiElement leaf = file.findElementAt(i);
            if (leaf == null) continue;
            result.addAll(mapper.mapOccurrence(new LeafOccurrence(file, leaf, i - leaf.getTextRange().getStartOffset())));
          }
        }
        return result;
      });
    }

    private static boolean isWordPart(char c) { return Character.isLetterOrDigit(c) || c == '_'; }

    private Set<PsiFile> files() {
      Set<VirtualFile> virtualFiles = new LinkedHashSet<>();
      // A local scope yields the whole files of its elements, so occurrences outside those
      // elements are reported too; IntelliJ's search looks only inside the scope's elements.
      if (myScope instanceof LocalSearchScope local) {
        for (PsiElement element : local.getScope()) {
          PsiFile file = element.getContainingFile();
          if (file != null && file.getVirtualFile() != null) virtualFiles.add(file.getVirtualFile());
        }
      }
      else {
        virtualFiles.addAll(ProjectFileWalker.listFiles(myProject, myScope instanceof GlobalSearchScope global ? global : GlobalSearchScope.projectScope(myProject)));
      }
      Set<PsiFile> files = new LinkedHashSet<>();
      for (VirtualFile virtualFile : virtualFiles) {
        FileViewProvider provider = PsiManager.getInstance(myProject).findViewProvider(virtualFile);
        if (provider == null) continue;
        PsiFile file = myLanguage == null ? provider.getPsi(provider.getBaseLanguage()) : provider.getPsi(myLanguage);
        if (file != null) files.add(file);
      }
      return files;
    }
  }
}
