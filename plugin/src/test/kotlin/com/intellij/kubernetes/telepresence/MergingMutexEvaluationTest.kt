package com.intellij.kubernetes.telepresence

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The rule the availability and status checks rest on: callers during one evaluation share it; a later caller starts anew. */
class MergingMutexEvaluationTest {
  @Test
  fun `callers that come while an evaluation runs share its result, a later caller evaluates again`() = runBlocking {
    var evaluations = 0
    val gate = CompletableDeferred<Unit>()
    val evaluation = MergingMutexEvaluation { evaluations++; gate.await(); evaluations }
    val callers = List(3) { async { evaluation() } }
    repeat(10) { yield() }
    gate.complete(Unit)
    assertEquals(listOf(1, 1, 1), callers.awaitAll())
    assertEquals(2, evaluation())
  }
}
