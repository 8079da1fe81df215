/* Stand-in for the IDE host: the plain progress indicator that work runs under. */
package com.intellij.openapi.progress;

public class ProgressIndicatorBase extends EmptyProgressIndicator {
}
