/* Stand-in for the IDE host: a highlighted range of a file, with its severity, message and text attributes. */
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Annotation {
  private final int myStartOffset;
  private final int myEndOffset;
  /**
   * The severity, highlight type and enforced attributes are stored but cannot be read back in
   * this stub, which has no getSeverity, getHighlightType or getEnforcedTextAttributes as
   * IntelliJ's Annotation does.
   */
  private final HighlightSeverity mySeverity;
  private final String myMessage;
  private String myTooltip;
  private TextAttributesKey myTextAttributes;
  private TextAttributes myEnforcedAttributes;
  private ProblemHighlightType myHighlightType = ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
  private boolean myAfterEndOfLine;
  private boolean myFileLevel;
  private final List<IntentionAction> myFixes = new ArrayList<>();

  public Annotation(int startOffset, int endOffset, @NotNull HighlightSeverity severity, @Nullable String message, @Nullable String tooltip) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    mySeverity = severity;
    myMessage = message;
    myTooltip = tooltip;
  }

  public int getStartOffset() { return myStartOffset; }
  public int getEndOffset() { return myEndOffset; }
  public @NotNull TextRange getTextRange() { return new TextRange(myStartOffset, myEndOffset); }
  public @Nullable String getMessage() { return myMessage; }
  public @Nullable String getTooltip() { return myTooltip; }
  public void setTooltip(@Nullable String tooltip) { myTooltip = tooltip; }
  public @Nullable TextAttributesKey getTextAttributes() { return myTextAttributes; }
  public void setTextAttributes(@Nullable TextAttributesKey key) { myTextAttributes = key; }
  public void setEnforcedTextAttributes(@Nullable TextAttributes attributes) { myEnforcedAttributes = attributes; }
  public void setHighlightType(@NotNull ProblemHighlightType type) { myHighlightType = type; }
  public void setAfterEndOfLine(boolean afterEndOfLine) { myAfterEndOfLine = afterEndOfLine; }
  public void setFileLevelAnnotation(boolean fileLevel) { myFileLevel = fileLevel; }
  public void registerFix(@NotNull IntentionAction fix) { myFixes.add(fix); }
  public @NotNull List<IntentionAction> getFixes() { return Collections.unmodifiableList(myFixes); }

  @Override public String toString() {
    return mySeverity + " " + getTextRange() + (myMessage != null && !myMessage.isEmpty() ? " " + myMessage : "")
           + (myTextAttributes != null ? " [" + myTextAttributes.getExternalName() + "]" : "");
  }
}
