/* Stand-in for the IDE host: marks a file system whose files live in memory only. */
package com.intellij.openapi.vfs;

public interface NonPhysicalFileSystem { }
