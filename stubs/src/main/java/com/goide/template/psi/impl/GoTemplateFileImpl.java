/* Stand-in for the IDE host: a Go template file. Its tree is plain: text leaves, and a statement for each
   "{{ }}" action with real ranges; the actions that open a block (if, with, range, define, block) hold the
   text and actions up to their "{{ end }}". No template is run. */
package com.goide.template.psi.impl;

import com.goide.template.GoTemplateLanguage;
import com.goide.template.GoTemplateTypes;
import com.goide.template.psi.GoTemplateFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.Deque;

public class GoTemplateFileImpl extends PsiFileImpl implements GoTemplateFile {
  public GoTemplateFileImpl(@NotNull FileViewProvider viewProvider) {
    super(GoTemplatePsi.FILE, viewProvider, GoTemplateLanguage.INSTANCE);
  }

  @Override protected void parse(@NotNull String text) {
    Deque<CompositePsiElement> blocks = new ArrayDeque<>();
    blocks.push(this);
    int offset = 0;
    while (offset < text.length()) {
      int open = text.indexOf("{{", offset);
      if (open < 0) open = text.length();
      if (open > offset) blocks.peek().rawAddChild(new LeafPsiElement(GoTemplateTypes.TEXT, text.substring(offset, open)));
      if (open == text.length()) break;
      int close = GoTemplateActionParser.findClose(text, open + 2);
      int end = close < 0 ? text.length() : close + 2;
      GoTemplateActionParser action = new GoTemplateActionParser(text.substring(open, end), close >= 0);
      CompositePsiElement statement = action.parse();
      String keyword = action.keyword();
      if ("end".equals(keyword) && blocks.size() > 1) {
        blocks.peek().rawAddChild(statement);
        blocks.pop();
      }
      else {
        blocks.peek().rawAddChild(statement);
        if (GoTemplateActionParser.opensBlock(keyword)) blocks.push(statement);
      }
      offset = end;
    }
  }

  @Override public String toString() { return "Go template file: " + getName(); }
}
