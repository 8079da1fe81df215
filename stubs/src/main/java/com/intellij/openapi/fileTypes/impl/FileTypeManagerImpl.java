/* Stand-in for the IDE host: the file types known here: YAML, JSON and plain text, plus the file types that
   plugin.xml registers (extensions, file names, or a type that looks at the file itself). */
package com.intellij.openapi.fileTypes.impl;

import com.intellij.json.JsonFileType;
import com.intellij.lang.Language;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.*;
import com.intellij.openapi.fileTypes.ex.FileTypeIdentifiableByVirtualFile;
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLFileType;
import standin.host.HostApplication;
import standin.host.Registration;

import java.lang.reflect.Field;
import java.util.*;

/**
 * Knows YAML, JSON and plain text, plus the file types that plugin.xml registers under exact
 * extensions and file names. Unlike the IDE, it does not read a registration's patterns, its
 * case-insensitive file names or associations set by the user.
 */
public final class FileTypeManagerImpl extends FileTypeManagerEx {
  private static final Logger LOG = Logger.getInstance(FileTypeManagerImpl.class);
  private static volatile FileTypeManagerImpl ourInstance;
  private static final ThreadLocal<Boolean> ourIdentifying = ThreadLocal.withInitial(() -> false);

  private final Application myApplication;
  private final List<FileType> myTypes = new ArrayList<>();
  private final Map<String, FileType> myByExtension = new HashMap<>();
  private final Map<String, FileType> myByFileName = new HashMap<>();
  private final List<FileTypeIdentifiableByVirtualFile> myIdentifiable = new ArrayList<>();

  public static @NotNull FileTypeManagerImpl getInstanceImpl() {
    Application application = ApplicationManager.getApplication();
    FileTypeManagerImpl instance = ourInstance;
    if (instance == null || instance.myApplication != application) {
      synchronized (FileTypeManagerImpl.class) {
        instance = ourInstance;
        if (instance == null || instance.myApplication != application) ourInstance = instance = new FileTypeManagerImpl(application);
      }
    }
    return instance;
  }

  private FileTypeManagerImpl(@Nullable Application application) {
    myApplication = application;
    register(YAMLFileType.YML, "yaml;yml", "");
    register(JsonFileType.INSTANCE, "json", "");
    register(PlainTextFileType.INSTANCE, "txt", "");
    if (application instanceof HostApplication) {
      for (Registration registration : ((HostApplication)application).getPlugin().getRegistrations()) {
        if (!registration.getKind().equals("com.intellij.fileType")) continue;
        FileType type = instantiate(registration);
        if (type == null) continue;
        Map<String, String> attributes = registration.getAttributes();
        register(type, attributes.getOrDefault("extensions", ""), attributes.getOrDefault("fileNames", ""));
      }
    }
  }

  private static @Nullable FileType instantiate(Registration registration) {
    String className = registration.getAttributes().getOrDefault("implementationClass", registration.getClassName());
    if (className.isEmpty()) return null;
    try {
      Class<?> cls = Class.forName(className, true, FileTypeManagerImpl.class.getClassLoader());
      String fieldName = registration.getAttributes().get("fieldName");
      if (fieldName != null) {
        Field field = cls.getField(fieldName);
        return (FileType)field.get(null);
      }
      return (FileType)cls.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException | LinkageError e) {
      LOG.warn("Cannot create file type " + className + ": " + e);
      return null;
    }
  }

  private void register(FileType type, String extensions, String fileNames) {
    if (!myTypes.contains(type)) myTypes.add(type);
    for (String extension : extensions.split(";")) if (!extension.isBlank()) myByExtension.putIfAbsent(extension.trim().toLowerCase(Locale.ROOT), type);
    for (String name : fileNames.split(";")) if (!name.isBlank()) myByFileName.putIfAbsent(name.trim(), type);
    if (type instanceof FileTypeIdentifiableByVirtualFile && !myIdentifiable.contains(type)) myIdentifiable.add((FileTypeIdentifiableByVirtualFile)type);
  }

  @Override public @NotNull FileType getFileTypeByFile(@NotNull VirtualFile file) {
    if (file instanceof com.intellij.testFramework.LightVirtualFileBase) return file.getFileType();
    FileType overridden = com.intellij.openapi.file.exclude.OverrideFileTypeManager.getInstance().getFileValue(file);
    if (overridden != null) return overridden;
    if (!ourIdentifying.get() && !myIdentifiable.isEmpty()) {
      ourIdentifying.set(true);
      try {
        for (FileTypeIdentifiableByVirtualFile type : myIdentifiable) {
          try {
            if (type.isMyFileType(file)) return type;
          }
          catch (RuntimeException e) {
            LOG.warn("File type " + type.getName() + " failed on " + file.getPath() + ": " + e);
          }
        }
      }
      finally {
        ourIdentifying.set(false);
      }
    }
    if (file.isDirectory()) return UnknownFileType.INSTANCE;
    // A name that has no registered file name or extension falls to UNKNOWN. The IDE would go on
    // to look at the content of such a file, for example to tell text from binary, but the content
    // is never read here.
    return getFileTypeByFileName(file.getName());
  }

  @Override public @NotNull FileType getFileTypeByFileName(@NotNull String fileName) {
    FileType byName = myByFileName.get(fileName);
    if (byName != null) return byName;
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? UnknownFileType.INSTANCE : getFileTypeByExtension(fileName.substring(dot + 1));
  }

  @Override public @NotNull FileType getFileTypeByExtension(@NotNull String extension) {
    FileType type = myByExtension.get(extension.toLowerCase(Locale.ROOT));
    return type != null ? type : UnknownFileType.INSTANCE;
  }

  @Override public @Nullable LanguageFileType findFileTypeByLanguage(@NotNull Language language) {
    for (FileType type : myTypes) {
      if (type instanceof LanguageFileType && ((LanguageFileType)type).getLanguage() == language) return (LanguageFileType)type;
    }
    return language.getAssociatedFileType();
  }

  @Override public FileType @NotNull [] getRegisteredFileTypes() { return myTypes.toArray(FileType.EMPTY_ARRAY); }

  @Override public boolean isFileIgnored(@NotNull VirtualFile file) {
    String name = file.getName();
    // These four names are fixed and matched exactly; the IDE instead matches the editable ignore
    // patterns from its settings.
    return name.equals(".git") || name.equals(".idea") || name.equals(".svn") || name.equals("node_modules");
  }
}
