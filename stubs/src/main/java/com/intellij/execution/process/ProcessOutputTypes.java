/* Stand-in for the IDE host: the keys of the three output streams. */
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessOutputTypes {
  Key<?> SYSTEM = ProcessOutputType.SYSTEM;
  Key<?> STDOUT = ProcessOutputType.STDOUT;
  Key<?> STDERR = ProcessOutputType.STDERR;
}
