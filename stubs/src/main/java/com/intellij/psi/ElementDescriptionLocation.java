/* Stand-in for the IDE host: where the description of an element is shown (usage view, find usages ...). */
package com.intellij.psi;

public abstract class ElementDescriptionLocation {
}
