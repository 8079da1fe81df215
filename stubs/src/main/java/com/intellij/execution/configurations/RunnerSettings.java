/* Stand-in for the IDE host: settings of a program runner for a configuration. */
package com.intellij.execution.configurations;

public interface RunnerSettings {
}
