/*
 * Serializable state base holding the spec source list, saved in the v2 XML collection style.
 */
package com.intellij.kubernetes.config

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.XCollection

open class KubernetesOptions : BaseState() {
    @get:XCollection(style = XCollection.Style.v2)
    val specSources by list<SpecSource>()
}
