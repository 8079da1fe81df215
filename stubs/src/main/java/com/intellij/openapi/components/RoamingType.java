/* Stand-in for the IDE host: how a storage roams. */
package com.intellij.openapi.components;

public enum RoamingType { DEFAULT, PER_OS, LOCAL, DISABLED }
