/* Stand-in for the IDE host: the references of a path written in an element's text, one per "/"-separated part:
   each part names a child of what the part before it resolves to; the first part is looked up in the folder of
   the element's file (a path that starts with "/" in the project's folder). "." and ".." name the folder itself
   and its parent. */
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import com.intellij.psi.search.ProjectScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FileReferenceSet {
  private final String myPathString;
  private final PsiElement myElement;
  private final int myStartInElement;
  private final PsiReferenceProvider myProvider;
  private final boolean myCaseSensitive;
  private FileReference[] myReferences;

  public FileReferenceSet(@NotNull String str, @NotNull PsiElement element, int startInElement, @Nullable PsiReferenceProvider provider,
                          boolean caseSensitive) {
    myPathString = str;
    myElement = element;
    myStartInElement = startInElement;
    myProvider = provider;
    myCaseSensitive = caseSensitive;
  }

  public FileReferenceSet(@NotNull PsiElement element) {
    this(ElementManipulators.getValueText(element), element, ElementManipulators.getValueTextRange(element).getStartOffset(), null, true);
  }

  public @NotNull PsiElement getElement() { return myElement; }
  public @Nullable PsiReferenceProvider getProvider() { return myProvider; }
  public boolean isCaseSensitive() { return myCaseSensitive; }
  public boolean isAbsolutePathReference() { return myPathString.startsWith("/"); }

  /** Which files and folders completion offers. */
  @SuppressWarnings("unchecked")
  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() { return Condition.TRUE; }

  public FileReference @NotNull [] getAllReferences() {
    if (myReferences == null) myReferences = createReferences();
    return myReferences;
  }

  public @NotNull FileReference createFileReference(@NotNull TextRange range, int index, @NotNull String text) {
    return new FileReference(this, range, index, text);
  }

  private FileReference[] createReferences() {
    List<FileReference> references = new ArrayList<>();
    String path = myPathString;
    int start = 0;
    int index = 0;
    while (start <= path.length()) {
      int slash = path.indexOf('/', start);
      int end = slash < 0 ? path.length() : slash;
      if (end > start) {
        references.add(createFileReference(new TextRange(myStartInElement + start, myStartInElement + end), index++, path.substring(start, end)));
      }
      if (slash < 0) break;
      start = slash + 1;
    }
    return references.toArray(new FileReference[0]);
  }

  /** Where the first part of the path is looked up. */
  public @NotNull Collection<PsiFileSystemItem> computeDefaultContexts() {
    PsiFile file = myElement.getContainingFile();
    if (file == null) return Collections.emptyList();
    file = file.getOriginalFile();
    PsiManager manager = file.getManager();
    VirtualFile dir;
    if (isAbsolutePathReference()) {
      Project project = file.getProject();
      dir = ProjectScope.getBaseDir(project);
    }
    else {
      VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
      dir = virtualFile.getParent();
    }
    if (dir == null || manager == null) return Collections.emptyList();
    PsiDirectory directory = manager.findDirectory(dir);
    return directory == null ? Collections.emptyList() : Collections.singletonList(directory);
  }

  /** What the references before [index] resolve to (the default contexts for the first). */
  @NotNull Collection<PsiFileSystemItem> getContexts(int index) {
    if (index == 0) return computeDefaultContexts();
    FileReference previous = getAllReferences()[index - 1];
    List<PsiFileSystemItem> contexts = new ArrayList<>();
    for (ResolveResult result : previous.multiResolve(false)) {
      if (result.getElement() instanceof PsiFileSystemItem) contexts.add((PsiFileSystemItem)result.getElement());
    }
    return contexts;
  }
}
