/* Stand-in for the IDE host: the category of a setting. */
package com.intellij.openapi.components;

public enum SettingsCategory { TOOLS, SYSTEM, CODE, UI, KEYMAP, PLUGINS, OTHER }
