/* Stand-in for the IDE host: the JSON schemas of a project: it asks every registered provider factory for its
   providers (kept until reset) and tells which schema files apply to a file. Validation against the schemas is
   the host's engine and is not rebuilt. */
package com.jetbrains.jsonSchema.ide;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider;
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class JsonSchemaService {
  private final Project myProject;
  private volatile List<JsonSchemaFileProvider> myProviders;

  public JsonSchemaService(@NotNull Project project) { myProject = project; }

  public static @NotNull JsonSchemaService get(@NotNull Project project) {
    return project.getService(JsonSchemaService.class);
  }

  /** Forgets the providers; they are asked again on the next request. */
  public void reset() { myProviders = null; }

  public @NotNull List<JsonSchemaFileProvider> getProviders() {
    List<JsonSchemaFileProvider> providers = myProviders;
    if (providers == null) {
      providers = new ArrayList<>();
      for (JsonSchemaProviderFactory factory : JsonSchemaProviderFactory.EP_NAME.getExtensionList()) {
        providers.addAll(factory.getProviders(myProject));
      }
      myProviders = providers;
    }
    return providers;
  }
}
