/* Stand-in for the IDE host: a reference from a value to a web address (opened in the browser by the host). */
package com.intellij.openapi.paths;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebReference extends PsiReferenceBase<PsiElement> {
  private final String url;

  public WebReference(@NotNull PsiElement element, @Nullable String url) {
    super(element, true);
    this.url = url;
  }

  public @Nullable String getUrl() { return url; }

  /** The address has no PSI of its own: the reference resolves to the value that names it. */
  @Override public @Nullable PsiElement resolve() { return url == null || url.isEmpty() ? null : getElement(); }
}
