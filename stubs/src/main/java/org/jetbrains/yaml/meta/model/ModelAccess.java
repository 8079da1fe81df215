// Stand-in for the IDE host: gives the root field of a YAML document (e.g. the resource chosen by apiVersion/kind).
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLDocument;

@FunctionalInterface
public interface ModelAccess {
  @Nullable Field getRoot(@NotNull YAMLDocument document);
}
