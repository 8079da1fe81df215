/* Stand-in for the IDE host: the quick fix that puts a YAML value in double quotes (the value's text, with its
   backslashes and double quotes escaped). */
package org.jetbrains.yaml.inspections;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLElementGenerator;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLValue;

public class YAMLAddQuoteQuickFix extends LocalQuickFixOnPsiElement {
  private final String myQuickFixText;

  public YAMLAddQuoteQuickFix(@NotNull PsiElement value, @NotNull String quickFixText) {
    super(value);
    myQuickFixText = quickFixText;
  }

  @Override public @NotNull String getText() { return myQuickFixText; }
  @Override public @NotNull String getFamilyName() { return "Add quotes"; }

  @Override public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    if (!(startElement instanceof YAMLScalar) || !startElement.isValid()) return;
    String value = ((YAMLScalar)startElement).getTextValue();
    String quoted = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    YAMLKeyValue dummy = YAMLElementGenerator.getInstance(project).createYamlKeyValue("foo", quoted);
    YAMLValue newValue = dummy.getValue();
    if (newValue != null) startElement.replace(newValue);
  }
}
