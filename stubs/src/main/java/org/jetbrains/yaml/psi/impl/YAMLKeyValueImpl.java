/* Stand-in for the IDE host: a key-value pair: the key (a SCALAR_KEY leaf, or a node for a complex key), a
   colon, and the value (none for "key:"). */
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.*;

import java.util.ArrayList;
import java.util.List;

public class YAMLKeyValueImpl extends YAMLPsiElementImpl implements YAMLKeyValue {
  public YAMLKeyValueImpl() { super(YAMLElementTypes.KEY_VALUE_PAIR); }

  private int colonIndex() {
    List<TreeElement> children = children();
    for (int i = 0; i < children.size(); i++) if (children.get(i).getElementType() == YAMLTokenTypes.COLON) return i;
    return -1;
  }

  @Override public @Nullable PsiElement getKey() {
    for (TreeElement child : children()) {
      if (child.getElementType() == YAMLTokenTypes.COLON) return null;
      if (isWhiteSpaceOrComment(child) || child.getElementType() == YAMLTokenTypes.QUESTION) continue;
      return child;
    }
    return null;
  }

  @Override public @NotNull String getKeyText() {
    PsiElement key = getKey();
    if (key == null) return "";
    if (key instanceof YAMLScalar) return ((YAMLScalar)key).getTextValue();
    if (key instanceof LeafPsiElement) return YAMLScalarImpl.decode(key.getText());
    return key.getText();
  }

  @Override public @Nullable YAMLValue getValue() {
    List<TreeElement> children = children();
    int colon = colonIndex();
    if (colon < 0) return null;
    for (int i = colon + 1; i < children.size(); i++) if (children.get(i) instanceof YAMLValue) return (YAMLValue)children.get(i);
    return null;
  }

  @Override public @NotNull String getValueText() {
    YAMLValue value = getValue();
    if (value instanceof YAMLScalar) return ((YAMLScalar)value).getTextValue();
    return value == null ? "" : value.getText();
  }

  @Override public @Nullable YAMLMapping getParentMapping() { return getParent() instanceof YAMLMapping ? (YAMLMapping)getParent() : null; }

  @Override public @NotNull String getName() { return getKeyText(); }

  /**
   * Only a leaf key is renamed, and the new name goes in as raw text. A key that is not a leaf, or
   * a missing key, stays unchanged with no error. IntelliJ instead replaces any key with one built
   * from the new name.
   */
  @Override public PsiElement setName(@NotNull String name) {
    PsiElement key = getKey();
    if (key instanceof LeafPsiElement) ((LeafPsiElement)key).replaceWithText(name);
    return this;
  }

  @Override public int getTextOffset() {
    PsiElement key = getKey();
    return key != null ? key.getTextRange().getStartOffset() : super.getTextOffset();
  }

  /** Puts [value] (a copy of it) as the value: on the key's line, or below it when it is a block collection; null removes the value. */
  @Override public void setValue(YAMLValue value) {
    // This stub takes null and removes the value, together with the white space around it.
    // IntelliJ's setValue takes only a non-null value.
    if (value == null) {
      YAMLValue old = getValue();
      if (old != null) YAMLEdits.deleteWithSurroundingWhitespace(old);
      return;
    }
    int keyColumn = YAMLEdits.column(this);
    List<TreeElement> added = new ArrayList<>();
    TreeElement copy;
    if (YAMLEdits.isBlockCollection(value)) {
      int column = keyColumn + 2;
      copy = YAMLEdits.copyAt(value, column);
      added.add(YAMLEdits.eol());
      added.add(YAMLEdits.indent(column));
    }
    else {
      PsiElement sourceParent = value.getParent();
      int sourceColumn = sourceParent instanceof YAMLKeyValue ? YAMLEdits.column(sourceParent) : YAMLEdits.column(value);
      copy = ((TreeElement)value).deepCopy();
      YAMLEdits.reindent(copy, keyColumn - sourceColumn);
      added.add(YAMLEdits.space());
    }
    added.add(copy);

    List<TreeElement> children = children();
    int colon = colonIndex();
    if (colon < 0) {
      added.add(0, new LeafPsiElement(YAMLTokenTypes.COLON, ":"));
      insertChildren(children.size(), added);
      return;
    }
    YAMLValue old = getValue();
    int from = colon + 1;
    if (old != null) {
      int oldIndex = children.indexOf((TreeElement)old);
      boolean onlySpace = true;
      for (int i = from; i < oldIndex; i++) if (!(children.get(i) instanceof com.intellij.psi.PsiWhiteSpace)) onlySpace = false;
      if (!onlySpace) from = oldIndex;
      removeChildren(from, oldIndex);
    }
    insertChildren(from, added);
  }

  @Override protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitKeyValue(this); }

  @Override public String toString() { return "YAML key value: " + getKeyText(); }
}
