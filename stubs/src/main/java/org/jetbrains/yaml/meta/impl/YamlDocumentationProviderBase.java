// Stand-in for the IDE host: quick documentation for YAML keys and values described by a meta type. It
// finds the key-value at the element, its field and the meta type that declares it, and asks the
// subclass for the text.
package org.jetbrains.yaml.meta.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.meta.model.Field;
import org.jetbrains.yaml.meta.model.YamlMetaType;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;

public abstract class YamlDocumentationProviderBase implements com.intellij.lang.documentation.DocumentationProvider {
  /** The documentation of the element (or of the original element, when given); null when none. */
  @Override public @Nullable String generateDoc(@Nullable PsiElement element, @Nullable PsiElement originalElement) {
    PsiElement target = originalElement != null ? originalElement : element;
    if (target == null || !isRelevant(target)) return null;
    YamlMetaTypeProvider provider = getMetaTypeProvider(target);
    if (provider == null) return null;

    PsiElement current = target;
    while (current != null && !(current instanceof PsiFile)) {
      if (current instanceof YAMLKeyValue) {
        YAMLKeyValue keyValue = (YAMLKeyValue)current;
        YAMLMapping mapping = keyValue.getParentMapping();
        YamlMetaTypeProvider.MetaTypeProxy owner = mapping == null ? null : provider.getValueMetaType(mapping);
        YamlMetaTypeProvider.MetaTypeProxy proxy = provider.getKeyValueMetaType(keyValue);
        if (owner == null || proxy == null) return null;
        return getDocumentation(target.getProject(), owner.getMetaType(), proxy.getField());
      }
      if (current instanceof YAMLDocument) {
        YamlMetaTypeProvider.MetaTypeProxy proxy = provider.getMetaTypeProxy(current);
        return proxy == null ? null : getDocumentation(target.getProject(), proxy.getMetaType(), null);
      }
      current = current.getParent();
    }
    return null;
  }

  protected abstract @Nullable String getDocumentation(@NotNull Project project, @NotNull YamlMetaType type, @Nullable Field field);

  protected abstract @Nullable YamlMetaTypeProvider getMetaTypeProvider(@NotNull PsiElement element);

  protected abstract boolean isRelevant(@NotNull PsiElement element);
}
