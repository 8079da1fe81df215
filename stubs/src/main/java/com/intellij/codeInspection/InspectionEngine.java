// Stand-in for the IDE host: runs local inspections on a file the way the host does: builds each tool's
// visitor on a problems holder and lets every element of the file (depth first) accept it.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class InspectionEngine {
  private InspectionEngine() { }

  public static @NotNull List<ProblemDescriptor> inspect(@NotNull LocalInspectionTool tool, @NotNull PsiFile file, boolean isOnTheFly) {
    ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(file.getProject()), file, isOnTheFly);
    PsiElementVisitor visitor = tool.buildVisitor(holder, isOnTheFly);
    if (visitor != PsiElementVisitor.EMPTY_VISITOR) {
      List<PsiElement> elements = new ArrayList<>();
      collect(file, elements);
      for (PsiElement element : elements) {
        element.accept(visitor);
      }
    }
    return holder.getResults();
  }

  private static void collect(@NotNull PsiElement element, @NotNull List<PsiElement> into) {
    into.add(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collect(child, into);
    }
  }
}
