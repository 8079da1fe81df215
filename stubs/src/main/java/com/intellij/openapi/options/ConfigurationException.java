/* Stand-in for the IDE host: a settings page cannot apply its values. */
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
  private final String title;

  public ConfigurationException(String message) { this(message, "Cannot Save Settings"); }

  public ConfigurationException(String message, String title) {
    super(message);
    this.title = title;
  }

  public ConfigurationException(String message, Throwable cause, String title) {
    super(message, cause);
    this.title = title;
  }

  public String getTitle() { return title; }
}
