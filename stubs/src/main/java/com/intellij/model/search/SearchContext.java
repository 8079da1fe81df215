/* Stand-in for the IDE host: where in a file a word search looks (code, comments, strings). */
package com.intellij.model.search;

public enum SearchContext { IN_CODE }
