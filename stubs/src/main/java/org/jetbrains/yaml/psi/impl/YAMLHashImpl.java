/* Stand-in for the IDE host: a flow mapping ("{a: 1, b: 2}"). */
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.YAMLKeyValue;

import java.util.ArrayList;
import java.util.List;

public class YAMLHashImpl extends YAMLMappingImpl {
  public YAMLHashImpl() { super(YAMLElementTypes.HASH); }

  @Override protected void addKeyValue(@NotNull YAMLKeyValue keyValue) {
    List<TreeElement> children = children();
    int index = children.size();
    for (int i = children.size() - 1; i >= 0; i--) {
      if (children.get(i).getElementType() == YAMLTokenTypes.RBRACE) {
        index = i;
        break;
      }
    }
    List<TreeElement> added = new ArrayList<>();
    if (!getKeyValues().isEmpty()) {
      added.add(new LeafPsiElement(YAMLTokenTypes.COMMA, ","));
      added.add(YAMLEdits.space());
    }
    added.add(((TreeElement)keyValue).deepCopy());
    insertChildren(index, added);
  }
}
