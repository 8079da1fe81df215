/* Stand-in for the IDE host: keeps files away from the schemas of the public schema catalog (registered in
   plugin.xml). */
package com.jetbrains.jsonSchema.remote;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface JsonSchemaCatalogExclusion {
  ExtensionPointName<JsonSchemaCatalogExclusion> EP_NAME = ExtensionPointName.create("JavaScript.JsonSchema.CatalogExclusion");

  boolean isExcluded(@NotNull VirtualFile file);
}
