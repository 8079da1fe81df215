/*
 * Application service holding three editor folding flags, all on by default, stored in editor.xml.
 * The component serves as its own state object.
 */
package com.intellij.kubernetes.config

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "KubernetesFoldingSettings", storages = [Storage("editor.xml")])
class KubernetesFoldingSettings : PersistentStateComponent<KubernetesFoldingSettings> {

    companion object {
        @JvmStatic
        fun getInstance(): KubernetesFoldingSettings {
            return ServiceManager.getService(KubernetesFoldingSettings::class.java)!!
        }
    }

    @JvmField
    var COLLAPSE_HELM_VALUES: Boolean = true
    @JvmField
    var COLLAPSE_ENV_VARS: Boolean = true
    @JvmField
    var COLLAPSE_EXEC_ACTIONS: Boolean = true

    /**
     * Returns the live instance, so the saved values are exactly the current field values.
     */
    override fun getState(): KubernetesFoldingSettings {
        return this
    }

    /**
     * copyBean copies the loaded field values into this instance, so code that already holds the
     * service object sees the loaded flags.
     */
    override fun loadState(state: KubernetesFoldingSettings) {
        XmlSerializerUtil.copyBean(state, this)
    }
}
