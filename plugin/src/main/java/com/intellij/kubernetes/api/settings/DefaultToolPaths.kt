package com.intellij.kubernetes.api.settings

import com.intellij.ide.util.PropertiesComponent

/** kubectl as found on the PATH: used when the kubectl path setting is blank. */
val defaultKubectlPath: String = "kubectl"

/** helm as found on the PATH: used when the helm path setting is blank. */
val defaultHelmPath: String = "helm"

/** An installer keeps the path of the kubectl it installed in the kubectl path setting. */
fun PropertiesComponent.setKubectlPath(path: String) {
  KubernetesApiGlobalSettings.getInstance().kubectlPathString = path
}

/** An installer keeps the path of the helm it installed in the helm path setting. */
fun PropertiesComponent.setHelmPath(path: String) {
  KubernetesApiGlobalSettings.getInstance().helmPathString = path
}
