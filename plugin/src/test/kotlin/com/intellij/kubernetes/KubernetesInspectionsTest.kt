/*
 * Runs every registered local inspection on manifests written to disk and compares, per tool class
 * name, the texts of the reported elements. The first test covers unknown, missing and wrong keys
 * and values in a Deployment, as well as the read-only ComponentStatus kind and status key. The
 * second shows that four everyday manifests give no problem until a port gets a non-number. The
 * third checks a kustomization with patches, where only an unknown key in a patch target is
 * reported.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.InspectionEngine
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Job: the schema inspections registered in plugin.xml, with the model the provider would load, (the fix of a duplicated env var is tried in its own test). */
class KubernetesInspectionsTest {
  private fun problems(file: PsiFile): Map<String, List<ProblemDescriptor>> {
    val tools = ExtensionPointName.create<LocalInspectionTool>("com.intellij.localInspection").extensionList
    // Keyed by each tool's simple class name, so the assertions look inspections up by that name;
    // a tool with no problem maps to an empty list.
    return tools.associate { it.javaClass.simpleName to InspectionEngine.inspect(it, file, true) }
  }

  @Test
  fun `unknown, missing and wrong parts of a Deployment, and a read-only resource and key, are reported`() {
    withLoadedModel { project, folder ->
      val deployment = psiFile(project, folder, "app.yaml", "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\n  colour: red\nspec:\n  replicas: many\n")
      // Reduces each descriptor to the text of its element.
      val found = problems(deployment).mapValues { (_, descriptors) -> descriptors.map { it.psiElement.text } }
      // The element of a key problem can be the whole key-value pair, so only the part before the
      // colon is compared: colour: red gives colour.
      assertEquals(listOf("colour"), found["KubernetesUnknownKeysInspection"]?.map { it.substringBefore(':') })
      // replicas: many fails as a number, and only the value is reported.
      assertEquals(listOf("many"), found["KubernetesUnknownValuesInspection"])
      // Only the fact that some missing key is reported is checked, not which key.
      assertTrue(found["KubernetesMissingKeysInspection"]!!.isNotEmpty(), found.toString())
      val status = psiFile(project, folder, "status.yaml", "apiVersion: v1\nkind: ComponentStatus\nmetadata:\n  name: etcd\n")
      // Here the whole kind pair is reported.
      assertEquals(listOf("kind: ComponentStatus"), problems(status)["KubernetesNonEditableResourcesInspection"]!!.map { it.psiElement.text })
      val reported = psiFile(project, folder, "reported.yaml", "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\nstatus:\n  replicas: 1\n")
      // Dropping tools with no problem makes the next comparison also prove that no other
      // inspection reports anything in this file.
      val statusKey = problems(reported).filterValues { it.isNotEmpty() }.mapValues { (_, descriptors) -> descriptors.map { it.psiElement.text.substringBefore(':') } }
      assertEquals(mapOf("KubernetesNonEditableKeysInspection" to listOf("status")), statusKey)
    }
  }

  @Test
  fun `manifests of everyday kinds get no problem, and a wrong value among them is still reported`() {
    // <port> is replaced on each run, so the same four documents serve both cases.
    val manifests = """
      apiVersion: apps/v1
      kind: StatefulSet
      metadata:
        name: db
      spec:
        serviceName: db
        selector:
          matchLabels: {app: db}
        template:
          metadata:
            labels: {app: db}
          spec:
            containers:
              - name: db
                image: postgres
                ports:
                  - containerPort: <port>
      ---
      apiVersion: v1
      kind: Secret
      metadata:
        name: db
      type: Opaque
      stringData:
        password: secret
      ---
      apiVersion: networking.k8s.io/v1
      kind: Ingress
      metadata:
        name: web
      spec:
        rules:
          - host: example.com
            http:
              paths:
                - path: /
                  pathType: Prefix
                  backend:
                    service:
                      name: web
                      port:
                        number: 80
      ---
      apiVersion: v1
      kind: Service
      metadata:
        name: web
      spec:
        ports:
          - port: 80
            targetPort: 8080
          - port: 81
            targetPort: http
    """.trimIndent()
    withLoadedModel { project, folder ->
      fun found(port: String) = problems(psiFile(project, folder, "app-$port.yaml", manifests.replace("<port>", port)))
        .filterValues { it.isNotEmpty() }.mapValues { (_, descriptors) -> descriptors.map { it.psiElement.text } }
      assertEquals(emptyMap<String, List<String>>(), found("5432"))
      // With many as containerPort, only the value inspection fires, and it fires once.
      assertEquals(mapOf("KubernetesUnknownValuesInspection" to listOf("many")), found("many"))
    }
  }

  @Test
  fun `a kustomization with images, common annotations and a patch target gets no problem but its wrong key`() {
    withLoadedModel { project, folder ->
      psiFile(project, folder, "app.yaml", "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\n")
      // A JSON patch and a strategic merge patch, both named by path in the kustomization below.
      psiFile(project, folder, "replicas.yaml", "- op: replace\n  path: /spec/replicas\n  value: 3\n")
      psiFile(project, folder, "patch.yaml", "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\nspec:\n  replicas: 2\n")
      val kustomization = psiFile(project, folder, "kustomization.yaml", """
        resources:
          - app.yaml
        commonAnnotations:
          team: web
        images:
          - name: nginx
            newTag: "1.25"
        patches:
          - path: patch.yaml
            target:
              kind: Deployment
              name: web
        patchesJson6902:
          - path: replicas.yaml
            target:
              kind: Deployment
              colour: red
      """.trimIndent() + "\n")
      val found = problems(kustomization).filterValues { it.isNotEmpty() }.mapValues { (_, descriptors) -> descriptors.map { it.psiElement.text.substringBefore(':') } }
      // Only the colour key of the patchesJson6902 target is reported; images, commonAnnotations
      // and the patches target all pass.
      assertEquals(mapOf("KubernetesUnknownKeysInspection" to listOf("colour")), found)
    }
  }
}
