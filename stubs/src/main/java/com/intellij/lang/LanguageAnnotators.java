/* Stand-in for the IDE host: the annotators registered in plugin.xml (com.intellij.annotator) per language, and
   a run of them over every element of a file's PSI (all its languages' trees), as the highlighting would do. */
package com.intellij.lang;

import com.intellij.lang.annotation.*;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import org.jetbrains.annotations.NotNull;

import java.util.Comparator;
import java.util.List;

public final class LanguageAnnotators extends LanguageExtension<Annotator> {
  private static final Logger LOG = Logger.getInstance(LanguageAnnotators.class);
  public static final LanguageAnnotators INSTANCE = new LanguageAnnotators();

  private LanguageAnnotators() { super("com.intellij.annotator"); }

  /** The annotations that the annotators give the elements of [file], by offset. */
  public static @NotNull List<Annotation> annotate(@NotNull PsiFile file) {
    AnnotationHolderImpl holder = new AnnotationHolderImpl(new AnnotationSession(file), false);
    for (PsiFile root : file.getViewProvider().getAllFiles()) {
      root.accept(new PsiRecursiveElementWalkingVisitor() {
        @Override public void visitElement(@NotNull PsiElement element) {
          for (Annotator annotator : INSTANCE.allForLanguage(element.getLanguage())) {
            holder.setCurrentElement(element);
            try {
              annotator.annotate(element, holder);
            }
            catch (ProcessCanceledException e) {
              throw e;
            }
            catch (RuntimeException e) {
              LOG.warn("Annotator " + annotator.getClass().getName() + " failed on " + element, e);
            }
          }
          super.visitElement(element);
        }
      });
    }
    List<Annotation> annotations = holder.getAnnotations();
    annotations.sort(Comparator.comparingInt(Annotation::getStartOffset).thenComparingInt(Annotation::getEndOffset));
    return annotations;
  }
}
