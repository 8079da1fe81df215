/* Stand-in for the IDE host: makes the structure view of a file. */
package com.intellij.ide.structureView;

public interface StructureViewBuilder {
}
