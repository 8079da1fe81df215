package com.intellij.kubernetes.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * The cached value that the self-serviced values of the model build on: callers that join a running call get its value.
 */
class KubernetesCachedValueTest {
  @Test
  fun `a caller that joins a call which ends before its callback is added still gets the value`() {
    var finish: ((String) -> Unit)? = null
    val value = KubernetesCachedValue<String> { _, onSuccess -> finish = onSuccess; {} }
    val received = mutableListOf<String>()
    value.getValue { received.add("first $it") }
    // the call ends while the joining caller registers its callback
    value.getValue(registerCallback = { finish!!("pods") }) { received.add("joined $it") }
    assertEquals(listOf("first pods", "joined pods"), received)
  }
}
