/* Stand-in for the IDE host: file properties a virtual file may have. */
package com.intellij.openapi.vfs;

public enum VFileProperty { HIDDEN, SPECIAL, SYMLINK }
