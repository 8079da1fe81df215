/* Stand-in for the IDE host: runs find usages on an element: the first registered handler factory that knows the
   element gives the handler (else the default one), which searches its primary and secondary elements. There is
   no usage view: the usages of the last search are kept (getLastUsages) and printed. */
package com.intellij.find;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FindManager {
  private static final Map<Project, FindManager> INSTANCES = new WeakHashMap<>();

  private final Project myProject;
  private volatile List<UsageInfo> myLastUsages = List.of();

  protected FindManager(@NotNull Project project) { myProject = project; }

  public static @NotNull FindManager getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, FindManager::new);
    }
  }

  public void findUsages(@NotNull PsiElement element) {
    FindUsagesHandler handler = findHandler(element, false);
    FindUsagesOptions options = handler.getFindUsagesOptions();
    List<UsageInfo> usages = new ArrayList<>();
    List<PsiElement> elements = new ArrayList<>(List.of(handler.getPrimaryElements()));
    elements.addAll(List.of(handler.getSecondaryElements()));
    for (PsiElement target : elements) {
      if (!handler.processElementUsages(target, usage -> { usages.add(usage); return true; }, options)) break;
    }
    myLastUsages = usages;
    System.out.println("Usages of " + element.getText() + ": " + usages.size());
    for (UsageInfo usage : usages) System.out.println("  " + usage);
  }

  /** The usages that the last search found. */
  public @NotNull List<UsageInfo> getLastUsages() { return myLastUsages; }

  public static @NotNull FindUsagesHandler findHandler(@NotNull PsiElement element, boolean forHighlightUsages) {
    for (FindUsagesHandlerFactory factory : FindUsagesHandlerFactory.EP_NAME.getExtensionList()) {
      if (factory.canFindUsages(element)) {
        FindUsagesHandler handler = factory.createFindUsagesHandler(element, forHighlightUsages);
        if (handler != null) return handler;
      }
    }
    return new FindUsagesHandler(element) { };
  }

  public @Nullable Project getProject() { return myProject; }
}
