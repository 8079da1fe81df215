/* Stand-in for the IDE host: the host side of YAML structure views: asks the registered custom factories, in
   their plugin.xml order, for a YAML file's structure view builder. */
package org.jetbrains.yaml.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLFile;

public final class YAMLStructureViewFactory {
  /** The first builder a registered factory gives for [psiFile]; null for other files and when none applies. */
  public @Nullable StructureViewBuilder getStructureViewBuilder(@NotNull PsiFile psiFile) {
    if (!(psiFile instanceof YAMLFile)) return null;
    for (YAMLCustomStructureViewFactory factory : YAMLCustomStructureViewFactory.EP_NAME.getExtensionList()) {
      StructureViewBuilder builder = factory.getStructureViewBuilder((YAMLFile)psiFile);
      if (builder != null) return builder;
    }
    return null;
  }
}
