/* Stand-in for the IDE host: modality of the event queue; one state here. */
package com.intellij.openapi.application;

public class ModalityState {
  private static final ModalityState NON_MODAL = new ModalityState();
  public static ModalityState nonModal() { return NON_MODAL; }
  public static ModalityState defaultModalityState() { return NON_MODAL; }
  public static ModalityState any() { return NON_MODAL; }
  public static ModalityState current() { return NON_MODAL; }
}
