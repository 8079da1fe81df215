/* Stand-in for the IDE host: the licence check of the host. It always refuses: nothing passes it. */
package com.intellij.ultimate;

public final class PluginVerifier {
  private PluginVerifier() { }

  public static void verifyUltimatePlugin() {
    throw new IllegalStateException("The licence check refused: this plug-in is not licensed here");
  }
}
