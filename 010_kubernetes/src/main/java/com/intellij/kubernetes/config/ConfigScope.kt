/*
 * Two settings scopes, project and IDE, each with a display label from toString.
 */
package com.intellij.kubernetes.config

enum class ConfigScope {
    PROJECT {
        override fun toString() = "Project"
    },

    IDE {
        override fun toString() = "IDE"
    };
}
