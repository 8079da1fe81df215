/*
 * Runs the duplicated env var inspection on a pod and applies the quick fix of its second problem.
 * It then checks that the duplicate is gone, that no blank line is left behind and that nothing is
 * reported any more.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.InspectionEngine
import com.intellij.codeInspection.LocalQuickFix
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

/** Job: the duplicated env var inspection, with the model the provider would load, and its fix. */
class KubernetesDuplicatedEnvVarTest {
  @Test
  fun `the second A of a container's env is reported and its fix removes it`() {
    withLoadedModel { project, folder ->
      val file = psiFile(project, folder, "pod.yaml", """
        apiVersion: v1
        kind: Pod
        metadata:
          name: web
        spec:
          containers:
            - name: web
              env:
                - name: A
                  value: "1"
                - name: B
                - name: A
                  value: "2"
      """.trimIndent() + "\n")
      val problems = InspectionEngine.inspect(KubernetesDuplicatedEnvVarInspection(), file, true)
      // Both A names are reported, and each problem's element is the name's text.
      assertEquals(listOf("A", "A"), problems.map { it.psiElement.text })
      (problems[1].fixes!!.single() as LocalQuickFix).applyFix(project, problems[1])
      // After the fix, one A and B remain, in this order.
      assertEquals(listOf("A", "B"), Regex("- name: ([AB])").findAll(file.text).map { it.groupValues[1] }.toList(), file.text)
      // The item goes with its line.
      assertFalse(Regex("\n\\s*\n").containsMatchIn(file.text), file.text)
      assertEquals(emptyList<Any>(), InspectionEngine.inspect(KubernetesDuplicatedEnvVarInspection(), file, true))
    }
  }
}
