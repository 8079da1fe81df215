/* Stand-in for the IDE host: the host's own scratch files ("scratches"). */
package com.intellij.ide.scratch;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public final class ScratchRootType extends RootType {
  private static final ScratchRootType INSTANCE = new ScratchRootType();

  private ScratchRootType() { super("scratches", "Scratches"); }

  public static @NotNull ScratchRootType getInstance() { return INSTANCE; }

  /** Makes a new scratch file with [text]; a taken name gets a number. */
  public @Nullable VirtualFile createScratchFile(@Nullable Project project, @NotNull String fileName, @Nullable Language language, @NotNull String text) {
    return createScratchFile(project, fileName, language, text, ScratchFileService.Option.create_new_always);
  }

  public @Nullable VirtualFile createScratchFile(@Nullable Project project, @NotNull String fileName, @Nullable Language language,
                                                 @NotNull String text, @NotNull ScratchFileService.Option option) {
    // The language argument is ignored here, unlike the platform, which records it as the new
    // scratch file's language.
    try {
      VirtualFile file = ScratchFileService.getInstance().findFile(this, fileName, option);
      if (file != null) file.setBinaryContent(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
      return file;
    }
    catch (IOException e) {
      return null;
    }
  }
}
