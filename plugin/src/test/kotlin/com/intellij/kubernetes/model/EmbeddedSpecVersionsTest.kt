package com.intellij.kubernetes.model

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Job: each Kubernetes version the spec settings page offers loads a model with the groups and fields that version serves. */
class EmbeddedSpecVersionsTest {
  @Test
  fun `every offered version loads a model with its own Deployment groups and ConfigMap fields`() {
    for (version in EMBEDDED_SPEC_VERSIONS) {
      val minor = version.substringAfter('.').toInt()
      val model = RegularKubernetesModel.load(version)
      val deploymentApis = model.editableResources.filter { it.kind == "Deployment" }.map { it.toString() }.toSet()
      // 1.6 and 1.7 ship the 1.8 spec, 1.9 the 1.10 one; the 1.16 and 1.17 specs still describe the beta Deployments
      val expected = listOfNotNull("apps/v1".takeIf { minor >= 9 }, "apps/v1beta2".takeIf { minor <= 17 },
                                   "apps/v1beta1".takeIf { minor <= 17 }, "extensions/v1beta1".takeIf { minor <= 17 })
      assertEquals(expected.map { "$it/Deployment" }.toSet(), deploymentApis, version)
      val configMap = model.findResourceModel(ResourceIdentity.create("v1", "ConfigMap"))!!.getDefaultType()
      assertEquals(minor >= 9, configMap.findFeatureByName("binaryData") != null, version)
    }
  }
}
