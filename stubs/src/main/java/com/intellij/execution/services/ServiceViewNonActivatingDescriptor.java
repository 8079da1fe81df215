/* Stand-in for the IDE host: a marker of nodes that do not activate the tool window when added. */
package com.intellij.execution.services;

public interface ServiceViewNonActivatingDescriptor { }
