/*
 * Builds the service view node's presentation on each call from the contributor's current state:
 * the resource kind as text, a grey refreshing marker, a permission note, an icon and a tooltip. A
 * stored throwable takes priority for the icon and tooltip. Otherwise the tooltip reports, in this
 * order of checks, watching, a failed manual update, disabled updates, or no automatic refresh.
 */
package com.intellij.kubernetes.view

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.ManualUpdateFailedEvent
import com.intellij.kubernetes.util.WatchStoppedWithException
import com.intellij.navigation.ItemPresentation
import com.intellij.ui.SimpleTextAttributes

internal class PresentationValueProvider(
  private val contributor: KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>,
  private val apiModel: KubernetesApiModel
) : () -> ItemPresentation {
  override fun invoke(): ItemPresentation {
    return PresentationData().apply {
      addText(contributor.mapper.entity.displayableKind, SimpleTextAttributes.REGULAR_ATTRIBUTES)
      if (contributor.refreshing) {
        addText(" [${KubernetesBundle.message("KubernetesCachedValueBasedServiceViewContributorBase.refreshing.text")}]", SimpleTextAttributes.GRAYED_ATTRIBUTES)
      }
      // The permission note appears only while connected and not watching, and never for the
      // custom resource definition contributor.
      if (apiModel.isConnected() && !contributor.isWatching && contributor !is KubernetesCustomResourceDefinitionServiceViewContributor) {
        // A failed manual update wins over a watch stopped with an exception when both are set;
        // with neither, no note is added.
        val permission: String? = when {
          contributor.resourceListValue.manualUpdateFailedReasonFlow.value is ManualUpdateFailedEvent ->
            KubernetesBundle.message("KubernetesCachedValueBasedServiceViewContributorBase.update.forbidden.text")
          contributor.resourceListValue.watchStoppedReasonFlow.value is WatchStoppedWithException ->
            KubernetesBundle.message("KubernetesCachedValueBasedServiceViewContributorBase.refresh.forbidden.text")
          else -> null
        }
        if (permission != null) {
          addText("\t" + permission, SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES)
        }
      }
      setIcon(if (contributor.throwable == null) contributor.getDescriptorIcon() else contributor.getDescriptorFailedIcon())
      if (contributor.throwable != null) {
        // Falls back to the exception class name when the throwable has no message.
        setTooltip(contributor.throwable?.let { throwable -> throwable.message ?: throwable.javaClass.name })
      } else {
        setTooltip(if (contributor.isWatching) {
          KubernetesBundle.message("tooltip.automatic.refresh.enabled")
        } else {
          if (contributor.resourceListValue.manualUpdateFailedReasonFlow.value is ManualUpdateFailedEvent) {
            KubernetesBundle.message(
              "tooltip.manual.refresh.unable",
              ((contributor.resourceListValue.manualUpdateFailedReasonFlow.value as? ManualUpdateFailedEvent)
                ?.exception
                ?.message
                ?: ""))
          } else if (contributor.resourceListValue.updateIsDisabled) {
            // This branch depends on updateIsDisabled, not on the watch stop reason; if that
            // reason is not WatchStoppedWithException, the message argument is an empty string.
            KubernetesBundle.message(
              "tooltip.automatic.refresh.unable",
              ((contributor.resourceListValue.watchStoppedReasonFlow.value as? WatchStoppedWithException)?.message
                ?: ""))
          } else {
            KubernetesBundle.message("tooltip.automatic.refresh.disabled")
          }
        })
      }
    }
  }

}
