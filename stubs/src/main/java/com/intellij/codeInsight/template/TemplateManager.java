/* Stand-in for the IDE host: starts live templates in an editor. There is no interactive session: the text is
   inserted at the caret with every variable at its default value, and the caret goes to $END$ (or the end). */
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateManager {
  private static final Pattern VARIABLE = Pattern.compile("\\$([A-Za-z_][A-Za-z0-9_]*)\\$");

  private final Project myProject;

  public TemplateManager(@NotNull Project project) { myProject = project; }

  public static @NotNull TemplateManager getInstance(@NotNull Project project) { return new TemplateManager(project); }

  public void startTemplate(@NotNull Editor editor, @NotNull Template template) {
    Map<String, String> values = new HashMap<>();
    if (template instanceof TemplateImpl impl) {
      for (TemplateImpl.Variable variable : impl.getVariables()) values.put(variable.name(), variable.defaultValue());
    }
    StringBuilder text = new StringBuilder();
    int end = -1;
    Matcher matcher = VARIABLE.matcher(template.getString());
    int last = 0;
    while (matcher.find()) {
      text.append(template.getString(), last, matcher.start());
      String name = matcher.group(1);
      if (name.equals("END")) end = text.length();
      else if (!name.equals("SELECTION")) text.append(values.getOrDefault(name, ""));
      last = matcher.end();
    }
    text.append(template.getString().substring(last).replace("$$", "$"));
    Document document = editor.getDocument();
    int offset = editor.getCaretModel().getOffset();
    document.insertString(offset, text);
    editor.getCaretModel().moveToOffset(offset + (end >= 0 ? end : text.length()));
    PsiDocumentManager.getInstance(myProject).commitDocument(document);
  }
}
