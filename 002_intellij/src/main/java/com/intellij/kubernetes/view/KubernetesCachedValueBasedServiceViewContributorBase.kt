package com.intellij.kubernetes.view

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import io.kubernetes.client.common.KubernetesObject

internal val LOG: Logger = logger<KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>>()


/** Returns a comparator where items owned by StatefulSets are ordered by their base name and ordinal index, others are just compared by their names. */
internal fun <T : KubernetesObject> kubernetesNameIdComparator(): Comparator<T> =
  object : Comparator<T> {
    override fun compare(item1: T, item2: T): Int {
      // Only the first owner reference is checked.
      val kind1 = item1.metadata.ownerReferences?.firstOrNull()?.kind
      val kind2 = item2.metadata.ownerReferences?.firstOrNull()?.kind
      if (kind1 == "StatefulSet" && kind2 == "StatefulSet") {
        val name1 = item1.metadata?.name?.substringBeforeLast('-')
        // A name with no numeric suffix counts as ordinal 0.
        val id1 = item1.metadata?.name?.substringAfterLast('-')?.toIntOrNull() ?: 0
        val name2 = item2.metadata?.name?.substringBeforeLast('-')
        val id2 = item2.metadata?.name?.substringAfterLast('-')?.toIntOrNull() ?: 0

        if (name1 != null && name2 != null) {
          val nameComparison = name1.compareTo(name2)
          // For "web-2" and "web-10" the bases are both "web" and 2 < 10, so "web-2" sorts first;
          // a plain string compare would put "web-10" first.
          return if (nameComparison != 0) nameComparison else id1.compareTo(id2)
        }
      }
      // A null name becomes the string "null" and sorts with the other names.
      return item1.metadata?.name.toString().compareTo(item2.metadata?.name.toString())
    }
  }
