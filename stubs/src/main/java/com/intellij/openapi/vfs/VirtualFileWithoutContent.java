/* Stand-in for the IDE host: marks a virtual file that has no text content (e.g. one that carries a component). */
package com.intellij.openapi.vfs;

public interface VirtualFileWithoutContent { }
