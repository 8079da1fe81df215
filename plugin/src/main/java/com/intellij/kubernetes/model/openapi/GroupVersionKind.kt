package com.intellij.kubernetes.model.openapi

import com.fasterxml.jackson.annotation.JsonAlias
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

// TODO What are `Group`, `Version` and `Kind` property aliases for?
@JsonIgnoreProperties(ignoreUnknown = true)
data class GroupVersionKind(
    @JsonAlias("group", "Group") val group: String = "",
    @JsonAlias("version", "Version") val version: String = "",
    @JsonAlias("kind", "Kind") val kind: String = ""
)
