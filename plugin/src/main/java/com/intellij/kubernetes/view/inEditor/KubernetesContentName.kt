package com.intellij.kubernetes.view.inEditor

import com.intellij.kubernetes.i18n.KubernetesBundle
import java.util.function.Supplier

/**
 * Default name of the editor tab that shows a services view node whose id and text are unknown.
 */
internal val KUBERNETES_CONTENT_NAME: Supplier<String> = KubernetesBundle.messagePointer("KubernetesServicesContentLightVirtualFile.name")
