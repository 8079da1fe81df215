/* Stand-in for the IDE host: the application with its extended members. */
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.Application;

public interface ApplicationEx extends Application {
}
