package com.intellij.kubernetes.api.settings

/** kubectl as found on the PATH: used when the kubectl path setting is blank. */
val defaultKubectlPath: String = "kubectl"

/** helm as found on the PATH: used when the helm path setting is blank. */
val defaultHelmPath: String = "helm"
