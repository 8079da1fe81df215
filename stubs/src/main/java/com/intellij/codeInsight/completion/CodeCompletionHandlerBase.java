/* Stand-in for the IDE host: runs code completion at an editor's caret: the file gets a copy with the dummy
   identifier at the caret, every registered contributor fills the result, and the session finishes at once.
   On finishing, a single item is inserted (as the host does), several items stay in the active lookup. */
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.completion.impl.CompletionServiceImpl;
import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CodeCompletionHandlerBase {
  private static final ExtensionPointName<CompletionContributor> CONTRIBUTORS = ExtensionPointName.create("com.intellij.completion.contributor");

  protected final CompletionType completionType;

  public CodeCompletionHandlerBase(@NotNull CompletionType completionType) {
    this.completionType = completionType;
  }

  public final void invokeCompletion(@NotNull Project project, @NotNull Editor editor) {
    invokeCompletion(project, editor, 1);
  }

  /**
   * Runs every contributor synchronously on the calling thread, unlike the IDE, which computes
   * variants in the background and shows the lookup while they arrive.
   */
  public final void invokeCompletion(@NotNull Project project, @NotNull Editor editor, int time) {
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
    documentManager.commitDocument(editor.getDocument());
    PsiFile original = documentManager.getPsiFile(editor.getDocument());
    if (original == null) return;
    int offset = editor.getCaretModel().getOffset();
    String text = original.getText();
    String prefix = prefixBefore(text, offset);
    // Inserts the trimmed dummy identifier and never calls a contributor's beforeCompletion,
    // unlike the IDE, where a contributor may change the dummy identifier before the copy is made.
    PsiFile copy = PsiFileFactory.getInstance(project).createFileFromText(original.getName(), original.getFileType(),
      text.substring(0, offset) + CompletionUtil.DUMMY_IDENTIFIER_TRIMMED + text.substring(offset));
    PsiElement position = copy.findElementAt(offset);
    List<LookupElement> items = new ArrayList<>();
    CompletionParameters parameters = null;
    if (position != null) {
      parameters = new CompletionParameters(position, original, completionType, offset, time, editor);
      for (CompletionContributor contributor : CONTRIBUTORS.getExtensionList()) {
        // Matches only by a case-insensitive start of a lookup string, unlike the IDE's default
        // matcher, which also accepts camel-hump abbreviations.
        CompletionResultSet result = new CompletionResultSet(new PlainPrefixMatcher(prefix));
        contributor.fillCompletionVariants(parameters, result);
        items.addAll(result.getResults());
        if (result.isStopped()) break;
      }
    }
    LookupImpl lookup = new LookupImpl(project, editor, items);
    LookupManager.getInstance(project).setActiveLookup(lookup);
    CompletionProgressIndicator indicator = new CompletionProgressIndicator(project, editor, parameters, lookup);
    CompletionServiceImpl.setCompletionPhase(new CompletionPhase.ItemsCalculated(indicator));
    completionFinished(indicator, false);
  }

  /** The session has its items: one is inserted; with several the lookup stays shown. */
  protected void completionFinished(@Nullable CompletionProgressIndicator indicator, boolean hasModifiers) {
    if (indicator == null) return;
    List<LookupElement> items = indicator.getLookup().getItems();
    if (items.size() == 1) {
      insertItem(indicator.getProject(), indicator.getEditor(), items.get(0));
      LookupManager.hideActiveLookup(indicator.getProject());
      CompletionServiceImpl.setCompletionPhase(CompletionPhase.NoCompletion);
    }
  }

  /** Puts [item] in place of the prefix at the caret and lets it finish its insertion. */
  public static void insertItem(@NotNull Project project, @NotNull Editor editor, @NotNull LookupElement item) {
    Document document = editor.getDocument();
    int offset = editor.getCaretModel().getOffset();
    int start = offset - prefixBefore(document.getText(), offset).length();
    String lookupString = item.getLookupString();
    document.replaceString(start, offset, lookupString);
    int tail = start + lookupString.length();
    editor.getCaretModel().moveToOffset(tail);
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
    documentManager.commitDocument(document);
    PsiFile file = documentManager.getPsiFile(document);
    if (file != null) {
      item.handleInsert(new InsertionContext(file, document, editor, Lookup.NORMAL_SELECT_CHAR, start, tail));
      documentManager.commitDocument(document);
    }
  }

  private static String prefixBefore(String text, int offset) {
    int start = offset;
    while (start > 0) {
      char c = text.charAt(start - 1);
      if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.') start--;
      else break;
    }
    return text.substring(start, offset);
  }
}
