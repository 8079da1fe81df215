/* Stand-in for the IDE host: loads icons from the plug-in's resources; an icon whose file is missing fails to load. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;
import java.net.URL;

public class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static @NotNull IconManager getInstance() { return INSTANCE; }

  public @NotNull Icon loadRasterizedIcon(@NotNull String path, @NotNull ClassLoader classLoader, int cacheKey, int flags) {
    return load(path, classLoader);
  }

  public @NotNull Icon loadRasterizedIcon(@NotNull String path, @NotNull String expUIPath, @NotNull ClassLoader classLoader, int cacheKey, int flags) {
    load(expUIPath, classLoader);
    return load(path, classLoader);
  }

  public @NotNull Icon getIcon(@NotNull String path, @NotNull ClassLoader classLoader) { return load(path, classLoader); }

  public @NotNull Icon getIcon(@NotNull String path, @NotNull Class<?> aClass) { return load(path, aClass.getClassLoader()); }

  private static Icon load(String path, ClassLoader classLoader) {
    String resource = path.startsWith("/") ? path.substring(1) : path;
    URL url = classLoader.getResource(resource);
    if (url == null) throw new IllegalStateException("Icon not found: " + path);
    // Gives a blank 16×16 transparent image whatever the file holds, with the resource URL as its
    // description; the IDE's IconManager shows the icon file itself.
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), url.toString());
  }
}
