// Stand-in for the IDE host: finds the meta type of a YAML element by walking from the document's root
// Field (given by the model access) down the YAML path: mapping keys to fields, sequences to item types.
package org.jetbrains.yaml.meta.impl;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.meta.model.Field;
import org.jetbrains.yaml.meta.model.ModelAccess;
import org.jetbrains.yaml.meta.model.YamlAnything;
import org.jetbrains.yaml.meta.model.YamlArrayType;
import org.jetbrains.yaml.meta.model.YamlComposedTypeBase;
import org.jetbrains.yaml.meta.model.YamlMetaType;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YamlMetaTypeProvider {
  private final ModelAccess myModelAccess;
  private final ModificationTracker myModificationTracker;
  private final Map<Field, ManyItemsType> myManyTypes = new ConcurrentHashMap<>();

  public YamlMetaTypeProvider(@NotNull ModelAccess modelAccess, @NotNull ModificationTracker modificationTracker) {
    myModelAccess = modelAccess;
    myModificationTracker = modificationTracker;
  }

  public @NotNull ModificationTracker getModificationTracker() { return myModificationTracker; }

  /** The root field of the document, as the model access gives it. */
  public @Nullable Field getRootField(@NotNull YAMLDocument document) {
    return myModelAccess.getRoot(document);
  }

  /** The meta type of any YAML element: values, sequence items, documents; other elements, a key-value among them, take
      the type of the value that holds them (a key-value that of its mapping). */
  public @Nullable MetaTypeProxy getMetaTypeProxy(@NotNull PsiElement element) {
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile)) {
      if (current instanceof YAMLValue) return getValueMetaType((YAMLValue)current);
      if (current instanceof YAMLSequenceItem) return getSequenceItemMetaType((YAMLSequenceItem)current, ((YAMLSequenceItem)current).getValue());
      if (current instanceof YAMLDocument) {
        YAMLDocument document = (YAMLDocument)current;
        Field root = myModelAccess.getRoot(document);
        return root == null ? null : new MetaTypeProxy(root, typeOfValue(root, document.getTopLevelValue()));
      }
      current = current.getParent();
    }
    return null;
  }

  /** The field of the key-value in its mapping's type, with the type of its value; for a field of many values, the
      type of its items. */
  public @Nullable MetaTypeProxy getKeyValueMetaType(@NotNull YAMLKeyValue keyValue) {
    MetaTypeProxy proxy = getKeyValueValueMetaType(keyValue);
    if (proxy == null || !(proxy.getMetaType() instanceof ManyItemsType)) return proxy;
    return new MetaTypeProxy(proxy.getField(), ((ManyItemsType)proxy.getMetaType()).getItemType(keyValue.getValue()));
  }

  /** The field of the key-value in its mapping's type, with the type of its value (a sequence type for many values). */
  private @Nullable MetaTypeProxy getKeyValueValueMetaType(@NotNull YAMLKeyValue keyValue) {
    YAMLMapping mapping = keyValue.getParentMapping();
    if (mapping == null) return null;
    MetaTypeProxy mappingProxy = getValueMetaType(mapping);
    if (mappingProxy == null) return null;
    Field field = mappingProxy.getMetaType().findFeatureByName(keyValue.getKeyText().trim());
    if (field == null) return null;
    return new MetaTypeProxy(field, typeOfValue(field, keyValue.getValue()));
  }

  /** The meta type of a value, from the field it stands in. */
  public @Nullable MetaTypeProxy getValueMetaType(@NotNull YAMLValue value) {
    PsiElement parent = value.getParent();
    if (parent instanceof YAMLDocument) {
      Field root = myModelAccess.getRoot((YAMLDocument)parent);
      return root == null ? null : new MetaTypeProxy(root, typeOfValue(root, value));
    }
    if (parent instanceof YAMLKeyValue) {
      return getKeyValueValueMetaType((YAMLKeyValue)parent);
    }
    if (parent instanceof YAMLSequenceItem) {
      return getSequenceItemMetaType((YAMLSequenceItem)parent, value);
    }
    return null;
  }

  private @Nullable MetaTypeProxy getSequenceItemMetaType(@NotNull YAMLSequenceItem item, @Nullable YAMLValue itemValue) {
    if (!(item.getParent() instanceof YAMLSequence)) return null;
    MetaTypeProxy sequenceProxy = getValueMetaType((YAMLSequence)item.getParent());
    if (sequenceProxy == null) return null;
    YamlMetaType itemType = itemTypeOf(sequenceProxy.getMetaType(), itemValue);
    return itemType == null ? null : new MetaTypeProxy(sequenceProxy.getField(), itemType);
  }

  private static @Nullable YamlMetaType itemTypeOf(@NotNull YamlMetaType sequenceType, @Nullable YAMLValue itemValue) {
    if (sequenceType instanceof ManyItemsType) return ((ManyItemsType)sequenceType).getItemType(itemValue);
    if (sequenceType instanceof YamlArrayType) return ((YamlArrayType)sequenceType).getElementType();
    if (sequenceType instanceof YamlAnything) return sequenceType;
    if (sequenceType instanceof YamlComposedTypeBase) {
      for (YamlMetaType constituent : ((YamlComposedTypeBase)sequenceType).getTypes()) {
        YamlMetaType itemType = itemTypeOf(constituent, itemValue);
        if (itemType != null) return itemType;
      }
    }
    return null;
  }

  /** The type of the value of a field: for a field of many values, a sequence type of its items. */
  private @NotNull YamlMetaType typeOfValue(@NotNull Field field, @Nullable YAMLValue value) {
    if (field.isMany()) {
      return myManyTypes.computeIfAbsent(field, ManyItemsType::new);
    }
    return field.getTypeFor(value);
  }

  /** The sequence type of a field with many values; its items get the field's item type. */
  private static final class ManyItemsType extends YamlArrayType {
    private final Field myField;

    ManyItemsType(@NotNull Field field) {
      super(field.getType(Field.Relation.SEQUENCE_ITEM));
      myField = field;
    }

    @NotNull YamlMetaType getItemType(@Nullable YAMLValue itemValue) {
      if (myField.hasRelationSpecificType(Field.Relation.SEQUENCE_ITEM)) return myField.getType(Field.Relation.SEQUENCE_ITEM);
      return myField.getTypeFor(itemValue instanceof YAMLSequence ? null : itemValue);
    }
  }

  /** A meta type together with the field it stands in. */
  public static final class MetaTypeProxy {
    private final Field myField;
    private final YamlMetaType myMetaType;

    public MetaTypeProxy(@NotNull Field field, @NotNull YamlMetaType metaType) {
      myField = field;
      myMetaType = metaType;
    }

    public @NotNull Field getField() { return myField; }

    public @NotNull YamlMetaType getMetaType() { return myMetaType; }

    @Override
    public String toString() { return myField.getName() + ": " + myMetaType.getDisplayName(); }
  }
}
