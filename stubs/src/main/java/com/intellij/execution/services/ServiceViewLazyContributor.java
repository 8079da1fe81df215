/* Stand-in for the IDE host: a marker of contributors whose services are loaded when the view opens. */
package com.intellij.execution.services;

public interface ServiceViewLazyContributor { }
