/*
 * Holds the persisted settings of the interception before-run task; each value is an optional
 * string written as an XML attribute, the local port included.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Attribute

class SetupTelepresenceInterceptionTaskState : BaseState() {

  var contextName: String? by string()
    @Attribute get


  var namespace: String? by string()
    @Attribute get

  var interceptName: String? by string()
    @Attribute get

  var interceptedServiceName: String? by string()
    @Attribute get

  var localPort: String? by string()
    @Attribute get
}
