/* Stand-in for the IDE host: scratch files are real files under <config folder>/scratches/<root type id>. */
package com.intellij.ide.scratch;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ScratchFileService {
  private static final ScratchFileService INSTANCE = new ScratchFileService();

  public enum Option { existing_only, create_if_missing, create_new_always }

  public static @NotNull ScratchFileService getInstance() { return INSTANCE; }

  public static @NotNull Path getScratchesDir() { return Paths.get(PathManager.getConfigPath(), "scratches").toAbsolutePath().normalize(); }

  /** The folder of [rootType]'s files. */
  public @NotNull String getRootPath(@NotNull RootType rootType) {
    return getScratchesDir().resolve(rootType.getId()).toString().replace('\\', '/');
  }

  /** The root type whose folder holds [file]; null for other files. */
  public @Nullable RootType getRootType(@Nullable VirtualFile file) {
    if (file == null || !file.isInLocalFileSystem()) return null;
    Path path;
    try {
      path = file.toNioPath().toAbsolutePath().normalize();
    }
    catch (UnsupportedOperationException e) {
      return null;
    }
    Path scratches = getScratchesDir();
    if (!path.startsWith(scratches) || path.equals(scratches)) return null;
    return RootType.findById(scratches.relativize(path).getName(0).toString());
  }

  /** The file [pathName] (relative, '/'-separated) of [rootType]; made (with its folders) as [option] says. */
  public @Nullable VirtualFile findFile(@NotNull RootType rootType, @NotNull String pathName, @NotNull Option option) throws IOException {
    Path root = Paths.get(getRootPath(rootType));
    Path path = root.resolve(pathName).normalize();
    if (!path.startsWith(root)) throw new IOException("Not under the scratch root: " + pathName);
    switch (option) {
      case existing_only -> {
        if (!Files.exists(path)) return null;
      }
      case create_if_missing -> {
        Files.createDirectories(path.getParent());
        if (!Files.exists(path)) Files.createFile(path);
      }
      case create_new_always -> {
        Files.createDirectories(path.getParent());
        path = freeName(path);
        Files.createFile(path);
      }
    }
    return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path);
  }

  private static Path freeName(Path path) {
    if (!Files.exists(path)) return path;
    String name = path.getFileName().toString();
    int dot = name.lastIndexOf('.');
    String base = dot > 0 ? name.substring(0, dot) : name;
    String extension = dot > 0 ? name.substring(dot) : "";
    for (int i = 1; ; i++) {
      Path candidate = path.resolveSibling(base + "_" + i + extension);
      if (!Files.exists(candidate)) return candidate;
    }
  }
}
