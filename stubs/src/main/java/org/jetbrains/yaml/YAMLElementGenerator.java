/* Stand-in for the IDE host: makes YAML elements by parsing small pieces of YAML text in a file that is not
   on disk; the code then copies them into real files. */
package org.jetbrains.yaml;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.*;
import org.jetbrains.yaml.psi.impl.YAMLCompoundValueImpl;
import org.jetbrains.yaml.psi.impl.YAMLEdits;

import java.util.Objects;

public class YAMLElementGenerator {
  private static final Key<YAMLElementGenerator> KEY = Key.create("YAMLElementGenerator");

  private final Project myProject;

  public YAMLElementGenerator(@NotNull Project project) { myProject = project; }

  public static @NotNull YAMLElementGenerator getInstance(@NotNull Project project) {
    YAMLElementGenerator generator = project.getUserData(KEY);
    if (generator == null) project.putUserData(KEY, generator = new YAMLElementGenerator(project));
    return generator;
  }

  /** A YAML file (not on disk) with [text]. */
  public @NotNull YAMLFile createDummyYamlWithText(@NotNull String text) {
    return (YAMLFile)PsiFileFactory.getInstance(myProject).createFileFromText("temp." + YAMLFileType.YML.getDefaultExtension(), YAMLFileType.YML, text);
  }

  /** "keyName: valueText"; a value of several lines goes below the key, indented. */
  public @NotNull YAMLKeyValue createYamlKeyValue(@NotNull String keyName, @NotNull String valueText) {
    String text;
    if (valueText.isEmpty()) text = keyName + ":";
    else if (valueText.contains("\n") && !valueText.startsWith("|") && !valueText.startsWith(">") && !valueText.startsWith("\"") && !valueText.startsWith("'")) {
      text = keyName + ":\n" + indent(valueText, 2);
    }
    else text = keyName + ": " + valueText;
    YAMLFile file = createDummyYamlWithText(text);
    return Objects.requireNonNull(PsiTreeUtil.findChildOfType(file, YAMLKeyValue.class), "No key-value in " + text);
  }

  private static String indent(String text, int size) {
    String prefix = " ".repeat(size);
    StringBuilder builder = new StringBuilder();
    for (String line : text.split("\n", -1)) {
      if (builder.length() > 0) builder.append('\n');
      if (!line.isEmpty()) builder.append(prefix);
      builder.append(line);
    }
    return builder.toString();
  }

  /** A line break. */
  public @NotNull PsiElement createEol() {
    YAMLFile file = createDummyYamlWithText("\n");
    return file.getFirstChild();
  }

  /** An indent of [size] spaces. */
  public @NotNull PsiElement createIndent(int size) {
    if (size <= 0) return YAMLEdits.indent(0);
    return createDummyYamlWithText(" ".repeat(size)).getFirstChild();
  }

  /** A "---" document marker. */
  public @NotNull PsiElement createDocumentMarker() {
    YAMLFile file = createDummyYamlWithText("---");
    PsiElement leaf = PsiTreeUtil.getDeepestFirst(file);
    if (leaf.getNode().getElementType() != YAMLTokenTypes.DOCUMENT_MARKER) throw new IllegalStateException("No document marker: " + leaf);
    return leaf;
  }

  /** A block sequence with no items yet. */
  public @NotNull YAMLSequence createEmptySequence() {
    YAMLSequence sequence = Objects.requireNonNull(PsiTreeUtil.findChildOfType(createDummyYamlWithText("- dummy"), YAMLSequence.class));
    sequence.deleteChildRange(sequence.getFirstChild(), sequence.getLastChild());
    return sequence;
  }

  /** A sequence item ("- ") whose value is empty and takes what is added to it. */
  public @NotNull YAMLSequenceItem createEmptySequenceItem() {
    YAMLSequenceItem item = Objects.requireNonNull(PsiTreeUtil.findChildOfType(createDummyYamlWithText("- dummy"), YAMLSequenceItem.class));
    YAMLValue value = Objects.requireNonNull(item.getValue());
    value.replace(new YAMLCompoundValueImpl());
    return item;
  }
}
