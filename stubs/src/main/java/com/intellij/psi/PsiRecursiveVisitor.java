/* Stand-in for the IDE host: marks a visitor that goes into the children of the elements it visits. */
package com.intellij.psi;

public interface PsiRecursiveVisitor { }
