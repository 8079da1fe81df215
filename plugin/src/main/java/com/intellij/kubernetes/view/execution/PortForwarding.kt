/*
 * Holds the addresses and port mappings of one port forwarding as two string lists.
 */
package com.intellij.kubernetes.view.execution

data class PortForwarding(val addresses: List<String>, val mappings: List<String>)
