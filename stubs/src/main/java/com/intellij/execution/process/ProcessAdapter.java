/* Stand-in for the IDE host: a process listener that overrides what it needs. */
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
