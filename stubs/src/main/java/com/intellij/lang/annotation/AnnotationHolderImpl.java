/* Stand-in for the IDE host: collects the annotations of one run of the annotators over a file. */
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AnnotationHolderImpl implements AnnotationHolder {
  private final AnnotationSession mySession;
  private final boolean myBatchMode;
  private final List<Annotation> myAnnotations = new ArrayList<>();
  private PsiElement myCurrentElement;

  public AnnotationHolderImpl(@NotNull AnnotationSession session, boolean batchMode) {
    mySession = session;
    myBatchMode = batchMode;
  }

  /** The element the annotator is being run on: the default range of new annotations. */
  public void setCurrentElement(@Nullable PsiElement element) { myCurrentElement = element; }

  public @NotNull List<Annotation> getAnnotations() { return myAnnotations; }

  /**
   * Only message-less annotations can be made here, while IntelliJ's holder also offers
   * newAnnotation with a severity and message.
   */
  @Override public @NotNull AnnotationBuilder newSilentAnnotation(@NotNull HighlightSeverity severity) { return new Builder(severity, null); }
  @Override public @NotNull AnnotationSession getCurrentAnnotationSession() { return mySession; }

  private final class Builder implements AnnotationBuilder {
    private final HighlightSeverity mySeverity;
    private final String myMessage;
    private TextRange myRange;
    private String myTooltip;
    private TextAttributesKey myKey;
    private TextAttributes myAttributes;
    private ProblemHighlightType myType;
    private boolean myAfterEndOfLine;
    private boolean myFileLevel;
    private final List<IntentionAction> myFixes = new ArrayList<>();
    private boolean myCreated;

    Builder(@NotNull HighlightSeverity severity, @Nullable String message) {
      mySeverity = severity;
      myMessage = message;
    }

    @Override public @NotNull AnnotationBuilder range(@NotNull TextRange range) { myRange = range; return this; }
    @Override public @NotNull AnnotationBuilder range(@NotNull ASTNode element) { myRange = element.getTextRange(); return this; }
    @Override public @NotNull AnnotationBuilder range(@NotNull PsiElement element) { myRange = element.getTextRange(); return this; }
    @Override public @NotNull AnnotationBuilder afterEndOfLine() { myAfterEndOfLine = true; return this; }
    @Override public @NotNull AnnotationBuilder fileLevel() { myFileLevel = true; return this; }
    @Override public @NotNull AnnotationBuilder highlightType(@NotNull ProblemHighlightType highlightType) { myType = highlightType; return this; }
    @Override public @NotNull AnnotationBuilder tooltip(@NotNull String tooltip) { myTooltip = tooltip; return this; }
    @Override public @NotNull AnnotationBuilder textAttributes(@NotNull TextAttributesKey enforcedAttributes) { myKey = enforcedAttributes; return this; }

    @Override public void create() {
      if (myCreated) throw new IllegalStateException("Annotation was already created");
      myCreated = true;
      TextRange range = myRange != null ? myRange : myCurrentElement != null ? myCurrentElement.getTextRange() : TextRange.EMPTY_RANGE;
      Annotation annotation = new Annotation(range.getStartOffset(), range.getEndOffset(), mySeverity, myMessage,
                                             myTooltip != null ? myTooltip : myMessage);
      annotation.setTextAttributes(myKey);
      annotation.setEnforcedTextAttributes(myAttributes);
      if (myType != null) annotation.setHighlightType(myType);
      annotation.setAfterEndOfLine(myAfterEndOfLine);
      annotation.setFileLevelAnnotation(myFileLevel);
      for (IntentionAction fix : myFixes) annotation.registerFix(fix);
      myAnnotations.add(annotation);
    }
  }
}
