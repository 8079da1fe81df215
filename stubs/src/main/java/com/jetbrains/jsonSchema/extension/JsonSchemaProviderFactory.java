/* Stand-in for the IDE host: gives the JSON schema providers of a project (registered in plugin.xml). */
package com.jetbrains.jsonSchema.extension;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface JsonSchemaProviderFactory {
  ExtensionPointName<JsonSchemaProviderFactory> EP_NAME = ExtensionPointName.create("JavaScript.JsonSchema.ProviderFactory");

  @NotNull List<JsonSchemaFileProvider> getProviders(@NotNull Project project);
}
