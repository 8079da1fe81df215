/*
 * Holds one Telepresence interception as a synthetic KubernetesObject that is filled one line at a
 * time from command output. updateFromOutputLine sorts each line. Quoted lines go to the headers,
 * "key: value" lines set one of five known fields or land in otherProperties, and all other lines
 * are dropped. Setting interceptName also sets the metadata name, and namespace is stored only in
 * the metadata, so code that reads the object through getMetadata sees both values. Equality and
 * the hash code cover the workload and every parsed field.
 */
package com.intellij.kubernetes.telepresence

import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1ObjectMeta

class TelepresenceObject(dummy: Int, val workload: String) : KubernetesObject {

  override fun getMetadata(): V1ObjectMeta =
    myMetadata

  private val myMetadata = V1ObjectMeta()

  /**
   * The setter copies the value into the metadata name, so getMetadata().name always matches this
   * property.
   */
  var interceptName: String? = null
    set(value) {
      field = value
      myMetadata.name = value
    }
  /**
   * The private setters mean that only updateFromOutputLine fills these fields.
   */
  var workloadKind: String? = null
    private set
  var state: String? = null
    private set
  var destination: String? = null
    private set
  var intercepting: String? = null
    private set

  override fun getApiVersion(): String =
    "1.0.0"
  override fun getKind(): String =
    SYNTHETIC_KIND

  /**
   * Has no backing field; reads and writes go straight to the metadata.
   */
  var namespace: String?
    get() = myMetadata.namespace
    set(value) {
      myMetadata.namespace = value
    }

  private val _headers = mutableListOf<String>()
  /**
   * This is a read-only view over the mutable list, so callers also see lines that are added
   * later.
   */
  val headers: List<String>
    get() = _headers

  /**
   * LinkedHashMap keeps keys in the order they were first seen; a repeated key keeps its first
   * position but takes the last value.
   */
  private val _properties = LinkedHashMap<String, String>()
  val otherProperties: Map<String, String>
    get() = _properties

  // Quoted lines are headers, "key: value" lines fill the known fields or the other properties
  internal fun updateFromOutputLine(output: String) {
    val line = output.trim()
    // A lone quote character passes both checks, so the line "'" is also stored as a header.
    if (line.startsWith(QUOTE) && line.endsWith(QUOTE)) {
      _headers.add(line)
      return
    }
    // Lines that are neither quoted nor contain a colon are ignored.
    if (line.contains(":")) {
      // Only the first colon splits the line: "Intercepting: a: b" gives the key Intercepting and
      // the value "a: b".
      val key = line.substringBefore(":").trim()
      val value = line.substringAfter(":").trim()

      when (key) {
        "Intercept name" -> interceptName = value
        "Workload kind" -> workloadKind = value
        "State" -> state = value
        "Destination" -> destination = value
        "Intercepting" -> intercepting = value
        else -> _properties[key] = value
      }
    }
  }

  companion object {
    private const val QUOTE = "'"
    /**
     * getKind returns this value for every instance.
     */
    const val SYNTHETIC_KIND = "Telepresence.Interception"
    const val DISPLAYABLE_KIND = "Telepresence Interception"
  }

  /**
   * Two objects compare equal only when they share the workload and every parsed line produced the
   * same fields, headers and properties.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as TelepresenceObject

    if (workload != other.workload) return false
    if (myMetadata != other.myMetadata) return false
    if (namespace != other.namespace) return false
    if (interceptName != other.interceptName) return false
    if (workloadKind != other.workloadKind) return false
    if (state != other.state) return false
    if (destination != other.destination) return false
    if (intercepting != other.intercepting) return false
    if (_headers != other._headers) return false
    if (_properties != other._properties) return false
    if (headers != other.headers) return false
    if (otherProperties != other.otherProperties) return false

    return true
  }

  /**
   * Combines the same fields in the same order with the multiplier 31, so equal objects get equal
   * hashes.
   */
  override fun hashCode(): Int {
    var result = workload.hashCode()
    result = 31 * result + myMetadata.hashCode()
    result = 31 * result + (namespace?.hashCode() ?: 0)
    result = 31 * result + (interceptName?.hashCode() ?: 0)
    result = 31 * result + (workloadKind?.hashCode() ?: 0)
    result = 31 * result + (state?.hashCode() ?: 0)
    result = 31 * result + (destination?.hashCode() ?: 0)
    result = 31 * result + (intercepting?.hashCode() ?: 0)
    result = 31 * result + _headers.hashCode()
    result = 31 * result + _properties.hashCode()
    result = 31 * result + headers.hashCode()
    result = 31 * result + otherProperties.hashCode()
    return result
  }
}
