/*
 * Checks that the key entries under a Pod's ConfigMap and Secret volume items resolve to data keys
 * in another project file, and that a key with no match is flagged. The ConfigMap and Secret are
 * written to disk before the host opens the project. The loaded model is then handed to the
 * project, and the Pod file is built. The test reads both the reference targets and the
 * inspection's problems from that Pod file.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.InspectionEngine
import com.intellij.codeInspection.ProblemDescriptorBase
import com.intellij.kubernetes.KubernetesUnknownValuesInspection
import com.intellij.kubernetes.psiFile
import com.intellij.kubernetes.references.KubernetesMapResourceKeyReference
import com.intellij.kubernetes.useLoadedModel
import com.intellij.kubernetes.withHost
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Job: ConfigMap keys that a Pod reads. Begins behind the licence check, with the model the provider would load handed to the project. */
class ConfigMapKeysTest {
  @Test
  fun `a volume's key resolves to the data key of the ConfigMap or Secret it names and a key that the ConfigMap lacks is reported`() {
    val folder = Files.createTempDirectory("project")
    // Both resources share one file, split by ---, so a resolved token also shows as config.yaml.
    // The Secret keeps its key under stringData, not data.
    Files.writeString(folder.resolve("config.yaml"), "apiVersion: v1\nkind: ConfigMap\nmetadata:\n  name: app-config\ndata:\n  greeting: \"hello\"\n" +
      "---\napiVersion: v1\nkind: Secret\nmetadata:\n  name: app-secret\nstringData:\n  token: \"abc\"\n")
    withHost { application ->
      val project = application.openProject(folder)
      // This is called before any reference is resolved or the inspection runs, so both work
      // against the loaded model.
      useLoadedModel(project)
      val pod = psiFile(project, folder, "pod.yaml", """
        apiVersion: v1
        kind: Pod
        metadata:
          name: web
        spec:
          volumes:
            - name: config
              configMap:
                name: app-config
                items:
                  - key: greeting
                    path: greeting.txt
                  - key: farewell
                    path: farewell.txt
            - name: secret
              secret:
                secretName: app-secret
                items:
                  - key: token
                    path: token.txt
      """.trimIndent() + "\n")
      // This collects every entry keyed key, in document order: greeting, farewell, token. Entries
      // such as name and path are skipped.
      val keys = PsiTreeUtil.findChildrenOfType(pod, YAMLKeyValue::class.java).filter { it.keyText == "key" }.map { it.value as YAMLScalar }
      // Each reference is cast to the map-key reference type, and all of its targets are kept,
      // each written as file:key.
      val targets = keys.map { key -> key.references.flatMap { (it as KubernetesMapResourceKeyReference<*>).multiResolve(false).toList() }
        .map { (it.element as YAMLKeyValue).let { entry -> "${entry.containingFile.name}:${entry.keyText}" } } }
      // There is one inner list per key. The list for farewell is empty because app-config has no
      // farewell data key.
      assertEquals(listOf(listOf("config.yaml:greeting"), listOf(), listOf("config.yaml:token")), targets)
      // Each problem is turned back into the text its range covers, so the assertion names the
      // flagged value itself.
      val problems = InspectionEngine.inspect(KubernetesUnknownValuesInspection(), pod, false).map { pod.text.substring((it as ProblemDescriptorBase).textRange!!.startOffset, it.textRange!!.endOffset) }
      assertEquals(listOf("farewell"), problems)
    }
  }
}
