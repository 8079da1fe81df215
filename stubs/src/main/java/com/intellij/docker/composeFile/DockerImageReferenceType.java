/* Stand-in for the IDE host: the meta type of a Docker image name in YAML. Resolving image names to Dockerfiles
   or registries is the host's engine and is not rebuilt: values have no references here. */
package com.intellij.docker.composeFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.meta.model.YamlReferenceType;

public class DockerImageReferenceType extends YamlReferenceType {
  public DockerImageReferenceType(@NotNull String typeName) {
    super(typeName);
  }
}
