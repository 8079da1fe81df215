// Stand-in for the IDE host: completes the keys and values that the meta type at the caret allows.
// A key is completed inside a mapping (or where a mapping may start on a new line); a value from the
// lookups of the value's meta type.
package org.jetbrains.yaml.meta.impl;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.meta.model.CompletionContext;
import org.jetbrains.yaml.meta.model.Field;
import org.jetbrains.yaml.meta.model.YamlArrayType;
import org.jetbrains.yaml.meta.model.YamlMetaType;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;

import java.util.HashSet;
import java.util.Set;

public abstract class YamlMetaTypeCompletionProviderBase extends CompletionProvider<CompletionParameters> {
  protected abstract @Nullable YamlMetaTypeProvider getMetaTypeProvider(@NotNull CompletionParameters params);

  @Override
  protected void addCompletions(@NotNull CompletionParameters params, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
    YamlMetaTypeProvider provider = getMetaTypeProvider(params);
    if (provider == null) return;
    PsiElement position = params.getPosition();
    PsiElement parent = position.getParent();
    Set<String> added = new HashSet<>();

    if (parent instanceof YAMLKeyValue && ((YAMLKeyValue)parent).getKey() == position) {
      YAMLMapping mapping = ((YAMLKeyValue)parent).getParentMapping();
      if (mapping != null) {
        YamlMetaTypeProvider.MetaTypeProxy mappingProxy = provider.getValueMetaType(mapping);
        if (mappingProxy != null) addKeyCompletions(mappingProxy.getMetaType(), mapping, false, result, added);
      }
      return;
    }

    if (!(parent instanceof YAMLScalar)) {
      addKeyCompletionsByIndent(provider, position, result, added);
      return;
    }
    YAMLScalar scalar = (YAMLScalar)parent;
    PsiElement holder = scalar.getParent();

    YamlMetaTypeProvider.MetaTypeProxy valueProxy = provider.getValueMetaType(scalar);
    if (valueProxy != null) {
      CompletionContext completionContext = createContext(params, result);
      for (LookupElement lookup : valueProxy.getMetaType().getValueLookups(scalar, completionContext)) {
        if (added.add(lookup.getLookupString())) result.addElement(lookup);
      }
    }

    // a plain scalar where a mapping may stand: its keys are completed
    if (holder instanceof YAMLMapping) {
      YamlMetaTypeProvider.MetaTypeProxy mappingProxy = provider.getValueMetaType((YAMLMapping)holder);
      if (mappingProxy != null) addKeyCompletions(mappingProxy.getMetaType(), (YAMLMapping)holder, false, result, added);
    }
    else if (holder instanceof YAMLDocument) {
      Field root = provider.getRootField((YAMLDocument)holder);
      if (root != null) addKeyCompletions(root.getType(Field.Relation.OBJECT_CONTENT), null, false, result, added);
    }
    else if (holder instanceof YAMLKeyValue) {
      YAMLKeyValue keyValue = (YAMLKeyValue)holder;
      if (startsOnLaterLine(keyValue, scalar)) {
        YamlMetaTypeProvider.MetaTypeProxy keyValueProxy = provider.getKeyValueMetaType(keyValue);
        if (keyValueProxy != null) {
          Field field = keyValueProxy.getField();
          addKeyCompletions(field.getType(field.isMany() ? Field.Relation.SEQUENCE_ITEM : Field.Relation.OBJECT_CONTENT), null,
                            field.isMany(), result, added);
        }
      }
    }
    else if (holder instanceof YAMLSequenceItem && valueProxy != null) {
      addKeyCompletions(valueProxy.getMetaType(), null, false, result, added);
    }
  }

  /**
   * Where the text at the caret does not parse into a YAML value (a new key among others), the mapping
   * is found from the indentation: a line above at the same indentation holds a sibling key, a line
   * with less indentation holds the key whose value the new key belongs to.
   */
  private static void addKeyCompletionsByIndent(@NotNull YamlMetaTypeProvider provider, @NotNull PsiElement position,
                                                @NotNull CompletionResultSet result, @NotNull Set<String> added) {
    PsiFile file = position.getContainingFile();
    if (file == null) return;
    String text = file.getText();
    int offset = position.getTextRange().getStartOffset();
    int lineStart = lineStartOf(text, offset);
    String linePrefix = text.substring(lineStart, offset);
    if (!linePrefix.trim().isEmpty() && !linePrefix.trim().matches("-(\\s*-)*")) return;
    int contentIndent = linePrefix.length();
    boolean newItem = linePrefix.contains("-");
    int dashIndent = newItem ? linePrefix.indexOf('-') : contentIndent;

    int lineEnd = lineStart - 1;
    while (lineEnd >= 0) {
      int start = lineStartOf(text, lineEnd);
      String line = text.substring(start, lineEnd);
      lineEnd = start - 1;
      String trimmed = line.trim();
      if (trimmed.equals("---") || trimmed.equals("...")) break;
      if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
      int content = start;
      while (content < start + line.length()) {
        char c = text.charAt(content);
        if (c == ' ' || (c == '-' && content + 1 < text.length() && (text.charAt(content + 1) == ' ' || text.charAt(content + 1) == '\n'))) content++;
        else break;
      }
      int lineIndent = content - start;
      YAMLKeyValue keyValue = keyValueStartingAt(file, content);
      if (!newItem && lineIndent == contentIndent) {
        if (keyValue == null || keyValue.getParentMapping() == null) return;
        YamlMetaTypeProvider.MetaTypeProxy mappingProxy = provider.getValueMetaType(keyValue.getParentMapping());
        if (mappingProxy != null) addKeyCompletions(mappingProxy.getMetaType(), keyValue.getParentMapping(), false, result, added);
        return;
      }
      if (lineIndent < contentIndent && (!newItem || lineIndent <= dashIndent)) {
        if (keyValue == null) return;
        YamlMetaTypeProvider.MetaTypeProxy keyValueProxy = provider.getKeyValueMetaType(keyValue);
        if (keyValueProxy == null) return;
        Field field = keyValueProxy.getField();
        YamlMetaType type = field.getType(newItem || field.isMany() ? Field.Relation.SEQUENCE_ITEM : Field.Relation.OBJECT_CONTENT);
        if (type instanceof YamlArrayType) type = ((YamlArrayType)type).getElementType();
        addKeyCompletions(type, null, false, result, added);
        return;
      }
    }
    if (contentIndent == 0) {
      PsiElement element = offset > 0 ? file.findElementAt(offset - 1) : null;
      YAMLDocument document = null;
      for (PsiElement current = element; current != null && document == null; current = current.getParent()) {
        if (current instanceof YAMLDocument) document = (YAMLDocument)current;
      }
      if (document == null && file instanceof YAMLFile && !((YAMLFile)file).getDocuments().isEmpty()) {
        document = ((YAMLFile)file).getDocuments().get(0);
      }
      Field root = document == null ? null : provider.getRootField(document);
      if (root != null) {
        YAMLValue top = document.getTopLevelValue();
        addKeyCompletions(root.getType(Field.Relation.OBJECT_CONTENT), top instanceof YAMLMapping ? (YAMLMapping)top : null, false, result, added);
      }
    }
  }

  private static int lineStartOf(@NotNull String text, int offset) {
    int start = Math.min(offset, text.length());
    while (start > 0 && text.charAt(start - 1) != '\n') start--;
    return start;
  }

  private static @Nullable YAMLKeyValue keyValueStartingAt(@NotNull PsiFile file, int offset) {
    for (PsiElement current = file.findElementAt(offset); current != null && !(current instanceof PsiFile); current = current.getParent()) {
      if (current instanceof YAMLKeyValue) {
        return current.getTextRange().getStartOffset() == offset ? (YAMLKeyValue)current : null;
      }
    }
    return null;
  }

  private static boolean startsOnLaterLine(@NotNull YAMLKeyValue keyValue, @NotNull YAMLValue value) {
    String text = keyValue.getText();
    int valueStart = value.getTextRange().getStartOffset() - keyValue.getTextRange().getStartOffset();
    return text != null && valueStart > 0 && valueStart <= text.length() && text.substring(0, valueStart).contains("\n");
  }

  private static void addKeyCompletions(@NotNull YamlMetaType type,
                                        @Nullable YAMLMapping existingMapping,
                                        boolean needsSequenceItemMark,
                                        @NotNull CompletionResultSet result,
                                        @NotNull Set<String> added) {
    for (Field field : type.computeKeyCompletions(existingMapping)) {
      if (!added.add(field.getName())) continue;
      YamlMetaType fieldType = field.getDefaultType();
      LookupElementBuilder lookup = LookupElementBuilder.create(field, field.getName())
        .withTypeText(fieldType.getDisplayName() + (field.isMany() ? "[]" : ""), true)
        .withIcon(field.getLookupIcon())
        .withStrikeoutness(field.isDeprecated())
        .withBoldness(field.isRequired())
        .withInsertHandler(new YamlKeyInsertHandlerImpl(needsSequenceItemMark, field));
      result.addElement(lookup);
    }
  }

  private static @NotNull CompletionContext createContext(@NotNull CompletionParameters params, @NotNull CompletionResultSet result) {
    return new CompletionContext() {
      @Override
      public @NotNull CompletionType getCompletionType() { return params.getCompletionType(); }

      @Override
      public int getInvocationCount() { return params.getInvocationCount(); }

      @Override
      public @NotNull String getCompletionPrefix() { return result.getPrefixMatcher().getPrefix(); }
    };
  }
}
