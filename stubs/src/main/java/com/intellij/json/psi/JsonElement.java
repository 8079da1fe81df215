/* Stand-in for the IDE host: an element of a JSON tree. */
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonElement extends PsiElement { }
