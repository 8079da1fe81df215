/* Stand-in for the IDE host: gives the JSON schema of the files it knows. */
package com.jetbrains.jsonSchema.extension;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JsonSchemaFileProvider {
  boolean isAvailable(@NotNull VirtualFile file);

  @NotNull String getName();

  @Nullable VirtualFile getSchemaFile();

  @NotNull SchemaType getSchemaType();

  default boolean isUserVisible() { return true; }

  default @Nullable String getThirdPartyApiInformation() { return null; }

  default @Nullable String getRemoteSource() { return null; }

  default @NotNull String getPresentableName() { return getName(); }
}
