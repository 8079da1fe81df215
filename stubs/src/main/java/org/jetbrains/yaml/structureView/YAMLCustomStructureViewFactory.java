/* Stand-in for the IDE host: the extension a plug-in registers to give YAML files of its own kind their
   structure view; null leaves the file to the next factory. */
package org.jetbrains.yaml.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLFile;

public interface YAMLCustomStructureViewFactory {
  ExtensionPointName<YAMLCustomStructureViewFactory> EP_NAME = ExtensionPointName.create("com.intellij.yaml.customStructureViewFactory");

  @Nullable StructureViewBuilder getStructureViewBuilder(@NotNull YAMLFile yamlFile);
}
