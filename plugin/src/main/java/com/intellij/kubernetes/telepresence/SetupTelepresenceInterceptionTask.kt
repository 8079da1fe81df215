/*
 * A before-run task stored under the interception provider's key that persists its settings as a
 * state object; loadState resets the incoming state's modification count before adopting it, so
 * freshly loaded values count as unmodified.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.BeforeRunTask
import com.intellij.openapi.components.PersistentStateComponent

class SetupTelepresenceInterceptionTask : BeforeRunTask<SetupTelepresenceInterceptionTask>(SETUP_TELEPRESENCE_INTERCEPTION_PROVIDER_ID),
                                          PersistentStateComponent<SetupTelepresenceInterceptionTaskState> {
  private var state: SetupTelepresenceInterceptionTaskState = SetupTelepresenceInterceptionTaskState()
  override fun loadState(state: SetupTelepresenceInterceptionTaskState) {
    state.resetModificationCount()
    this.state = state
  }

  override fun getState(): SetupTelepresenceInterceptionTaskState {
    return this.state
  }
}
