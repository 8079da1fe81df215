/*
 * Reads Helm spec JSON resources through the class loader of the calling code. Jackson parses each
 * resource into a root Definition, and the root's child definitions map is returned. A missing
 * resource or a root without definitions throws a NullPointerException through the !! operators.
 */
package com.intellij.kubernetes.helm.model.spec

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.util.ReflectionUtil
import java.io.InputStreamReader
import kotlin.text.Charsets

fun loadFunctions(): Map<String, Definition> {
    // Resources resolve against the loader of the grand caller class, not this file's class.
    val classLoader = ReflectionUtil.getGrandCallerClass()!!.classLoader
    val objectMapper = ObjectMapper()
    val sprigObject = classLoader.getResourceAsStream("helm-spec/sprig.json")!!.use {
        objectMapper.readValue(InputStreamReader(it, Charsets.UTF_8), Definition::class.java)
    }
    val helmObject = classLoader.getResourceAsStream("helm-spec/helm.json")!!.use {
        objectMapper.readValue(InputStreamReader(it, Charsets.UTF_8), Definition::class.java)
    }
    // Map plus keeps later entries on duplicate keys, so a helm.json entry replaces a sprig.json
    // entry with the same name.
    return sprigObject.definitions!! + helmObject.definitions!!
}

fun loadHelmObjects(version: String): Map<String, Definition> {
    val classLoader = ReflectionUtil.getGrandCallerClass()!!.classLoader
    val objectMapper = ObjectMapper()
    // The version string is used as a directory segment under helm-spec.
    val objectsParent = classLoader.getResourceAsStream("helm-spec/${version}/objects.json")!!.use {
        objectMapper.readValue(InputStreamReader(it, Charsets.UTF_8), Definition::class.java)
    }
    return objectsParent.definitions!!
}

/**
 * The definitions of a spec file on the class path, e.g. "helm-spec/werf.json".
 */
fun loadObjects(path: String): Map<String, Definition> {
    val classLoader = ReflectionUtil.getGrandCallerClass()!!.classLoader
    return classLoader.getResourceAsStream(path)!!.use {
        ObjectMapper().readValue(InputStreamReader(it, Charsets.UTF_8), Definition::class.java)
    }.definitions!!
}
