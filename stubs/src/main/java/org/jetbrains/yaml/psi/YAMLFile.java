/* Stand-in for the IDE host: a YAML file: a stream of documents. */
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface YAMLFile extends PsiFile, YAMLPsiElement {
  @NotNull List<YAMLDocument> getDocuments();
}
