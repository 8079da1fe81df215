// Stand-in for the IDE host: an immutable lookup element built step by step (each with... gives a copy).
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The presentation set by the with... methods (presentable, tail and type text, graying, icons,
 * strikeout, bold) is only stored here. The host's builder puts these into the shown item in
 * renderElement. In this stub nothing reads them except getIcon, so only the lookup strings, the
 * object, case sensitivity and the insert handler change behaviour.
 */
public final class LookupElementBuilder extends LookupElement implements Cloneable {
  private final String myLookupString;
  private final Object myObject;
  private Set<String> myAllLookupStrings;
  private InsertHandler<LookupElement> myInsertHandler;
  private String myPresentableText;
  private String myTailText;
  private boolean myTailGrayed;
  private String myTypeText;
  private boolean myTypeGrayed;
  private Icon myIcon;
  private Icon myTypeIcon;
  private boolean myStrikeout;
  private boolean myBold;
  private boolean myCaseSensitive = true;

  private LookupElementBuilder(@NotNull String lookupString, @NotNull Object object) {
    myLookupString = lookupString;
    myObject = object;
    myAllLookupStrings = new LinkedHashSet<>();
    myAllLookupStrings.add(lookupString);
  }

  public static @NotNull LookupElementBuilder create(@NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, lookupString);
  }

  /** An item for an object, looked up by its text. */
  public static @NotNull LookupElementBuilder create(@NotNull Object object) { return create(object, object.toString()); }

  public static @NotNull LookupElementBuilder create(@NotNull Object object, @NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, object);
  }

  private LookupElementBuilder copy() {
    try {
      LookupElementBuilder copy = (LookupElementBuilder)super.clone();
      copy.myAllLookupStrings = new LinkedHashSet<>(myAllLookupStrings);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @SuppressWarnings("unchecked")
  public @NotNull LookupElementBuilder withInsertHandler(@Nullable InsertHandler<? super LookupElementBuilder> insertHandler) {
    LookupElementBuilder copy = copy();
    copy.myInsertHandler = (InsertHandler<LookupElement>)(InsertHandler<?>)insertHandler;
    return copy;
  }

  public @NotNull LookupElementBuilder withPresentableText(@Nullable String text) {
    LookupElementBuilder copy = copy();
    copy.myPresentableText = text;
    return copy;
  }

  public @NotNull LookupElementBuilder withTailText(@Nullable String text) { return withTailText(text, false); }

  public @NotNull LookupElementBuilder withTailText(@Nullable String text, boolean grayed) {
    LookupElementBuilder copy = copy();
    copy.myTailText = text;
    copy.myTailGrayed = grayed;
    return copy;
  }

  public @NotNull LookupElementBuilder withTypeText(@Nullable String text) { return withTypeText(text, false); }

  public @NotNull LookupElementBuilder withTypeText(@Nullable String text, boolean grayed) {
    LookupElementBuilder copy = copy();
    copy.myTypeText = text;
    copy.myTypeGrayed = grayed;
    return copy;
  }

  public @NotNull LookupElementBuilder withTypeText(@Nullable String text, @Nullable Icon icon, boolean grayed) {
    LookupElementBuilder copy = withTypeText(text, grayed);
    copy.myTypeIcon = icon;
    return copy;
  }

  public @NotNull LookupElementBuilder withIcon(@Nullable Icon icon) {
    LookupElementBuilder copy = copy();
    copy.myIcon = icon;
    return copy;
  }

  public @NotNull LookupElementBuilder withLookupString(@NotNull String lookupString) {
    LookupElementBuilder copy = copy();
    copy.myAllLookupStrings.add(lookupString);
    return copy;
  }

  public @NotNull LookupElementBuilder withStrikeoutness(boolean strikeout) {
    LookupElementBuilder copy = copy();
    copy.myStrikeout = strikeout;
    return copy;
  }

  public @NotNull LookupElementBuilder strikeout() { return withStrikeoutness(true); }

  public @NotNull LookupElementBuilder withBoldness(boolean bold) {
    LookupElementBuilder copy = copy();
    copy.myBold = bold;
    return copy;
  }

  public @NotNull LookupElementBuilder bold() { return withBoldness(true); }

  public @NotNull LookupElementBuilder withCaseSensitivity(boolean caseSensitive) {
    LookupElementBuilder copy = copy();
    copy.myCaseSensitive = caseSensitive;
    return copy;
  }

  @Override
  public @NotNull String getLookupString() { return myLookupString; }

  @Override
  public @NotNull Set<String> getAllLookupStrings() { return myAllLookupStrings; }

  @Override
  public @NotNull Object getObject() { return myObject; }

  @Override
  public boolean isCaseSensitive() { return myCaseSensitive; }

  public @Nullable Icon getIcon() { return myIcon; }

  @Override
  public void handleInsert(@NotNull InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
  }
}
