/* Stand-in for the IDE host: a YAML file: documents (with "---" markers), and the comments and line breaks
   around them. As the data-language file of a template, the template's "{{ ... }}" directives are leaves of
   their own and the YAML parser does not see them. */
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

public class YAMLFileImpl extends PsiFileImpl implements YAMLFile {
  public YAMLFileImpl(@NotNull FileViewProvider viewProvider) { super(YAMLElementTypes.FILE, viewProvider, YAMLLanguage.INSTANCE); }

  @Override protected void parse(@NotNull String text) {
    IElementType content = getContentElementType();
    List<int[]> outer = new ArrayList<>();
    IElementType outerType = null;
    if (content instanceof TemplateDataElementType) {
      outerType = ((TemplateDataElementType)content).getOuterElementType();
      int i = text.indexOf("{{");
      while (i >= 0) {
        int end = text.indexOf("}}", i + 2);
        if (end < 0) end = text.length(); else end += 2;
        outer.add(new int[]{i, end});
        i = text.indexOf("{{", end);
      }
    }
    YAMLTreeBuilder.build(this, text, outer, outerType);
  }

  @Override public @NotNull List<YAMLDocument> getDocuments() {
    List<YAMLDocument> result = new ArrayList<>();
    for (TreeElement child : children()) if (child instanceof YAMLDocument) result.add((YAMLDocument)child);
    return result;
  }

  @Override public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof YamlPsiElementVisitor) visitor.visitFile(this);
    else super.accept(visitor);
  }

  @Override public String toString() { return "YAML file: " + getName(); }

  /** Copies of YAML nodes keep their lines aligned when they land at another column. */
  @Override protected void beforeInsert(int index, @NotNull List<TreeElement> newChildren) { YAMLEdits.alignInserted(this, index, newChildren); }
}
