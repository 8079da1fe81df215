/* Stand-in for the IDE host: helpers over YAML trees. */
package org.jetbrains.yaml;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLValue;
import org.jetbrains.yaml.psi.impl.YAMLEdits;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class YAMLUtil {
  private YAMLUtil() { }

  /** The key-values of the top-level mapping of the file's first document. */
  public static @NotNull Collection<YAMLKeyValue> getTopLevelKeys(@NotNull YAMLFile file) {
    List<YAMLDocument> documents = file.getDocuments();
    if (documents.isEmpty()) return Collections.emptyList();
    YAMLValue value = documents.get(0).getTopLevelValue();
    return value instanceof YAMLMapping ? ((YAMLMapping)value).getKeyValues() : Collections.emptyList();
  }

  /** The column at which [element] starts. */
  public static int getIndentToThisElement(@NotNull PsiElement element) { return YAMLEdits.column(element); }

  /** Removes the white space and the line break around [element] (not the element). */
  public static void deleteSurroundingWhitespace(@NotNull PsiElement element) { YAMLEdits.deleteSurroundingWhitespace(element); }
}
