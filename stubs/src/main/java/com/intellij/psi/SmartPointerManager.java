/* Stand-in for the IDE host: makes smart pointers. A pointer holds its element; when a re-parse replaced the
   element, it finds the element of the same kind at the same place in the new tree. */
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SmartPointerManager {
  private static final Key<SmartPointerManager> KEY = Key.create("SmartPointerManager");

  private final Project myProject;

  protected SmartPointerManager(@NotNull Project project) { myProject = project; }

  public static @NotNull SmartPointerManager getInstance(@NotNull Project project) {
    SmartPointerManager manager = project.getUserData(KEY);
    if (manager == null) {
      synchronized (SmartPointerManager.class) {
        manager = project.getUserData(KEY);
        if (manager == null) project.putUserData(KEY, manager = new SmartPointerManager(project));
      }
    }
    return manager;
  }

  public static <E extends PsiElement> @NotNull SmartPsiElementPointer<E> createPointer(@NotNull E element) {
    return getInstance(element.getProject()).createSmartPsiElementPointer(element);
  }

  public @NotNull <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(@NotNull E element) {
    return new Pointer<>(myProject, element, element.getContainingFile());
  }

  public @NotNull <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(@NotNull E element, PsiFile containingFile) {
    return new Pointer<>(myProject, element, containingFile);
  }

  private static final class Pointer<E extends PsiElement> implements SmartPsiElementPointer<E> {
    private final Project myProject;
    private final PsiFile myFile;
    private final Class<?> myClass;
    private E myElement;
    private TextRange myRange;

    Pointer(Project project, E element, PsiFile file) {
      myProject = project;
      myElement = element;
      myFile = file;
      myClass = element.getClass();
      myRange = file != null && element != file ? element.getTextRange() : null;
    }

    @SuppressWarnings("unchecked")
    @Override public synchronized @Nullable E getElement() {
      if (myElement.isValid()) {
        if (myFile != null && myElement != myFile) myRange = myElement.getTextRange();
        return myElement;
      }
      // When the element was replaced, this stub searches only the range it last read; the IDE's
      // pointers follow that range through document edits. An element that an earlier edit shifted
      // is therefore lost: the search at the old offsets gives null or another element of the same
      // class that happens to sit there.
      if (myFile == null || myRange == null || !myFile.isValid()) return null;
      if (myRange.getEndOffset() > myFile.getTextLength()) return null;
      PsiElement leaf = myFile.findElementAt(myRange.getStartOffset());
      for (PsiElement e = leaf; e != null && e != myFile; e = e.getParent()) {
        TextRange range = e.getTextRange();
        if (range.getStartOffset() != myRange.getStartOffset()) break;
        if (e.getClass() == myClass && range.equals(myRange)) {
          myElement = (E)e;
          return myElement;
        }
      }
      return null;
    }

    @Override public @Nullable PsiFile getContainingFile() { return myFile; }
    @Override public @NotNull Project getProject() { return myProject; }
    @Override public VirtualFile getVirtualFile() { return myFile == null ? null : myFile.getVirtualFile(); }
  }
}
