/*
 * Reads chart data from a Helm repository index YAML by streaming tokens rather than binding the
 * whole document. Each public overload opens the input and skips to the first "entries" key. It
 * then either lists that mapping's keys as chart names, or finds one chart's key and binds each
 * object in its sequence into RepoChartDto. The skip helpers recurse to stay balanced, and an
 * unexpected token shape yields an empty list.
 */
package com.intellij.kubernetes.helm.dependencies.dto

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.dataformat.yaml.YAMLParser
import com.intellij.openapi.vfs.VirtualFile

import java.io.InputStream
import java.io.InputStreamReader
import java.nio.file.Files
import java.nio.file.Path

fun readChartNames(file: VirtualFile): List<String> {
  return readChartNames(file.inputStream)
}

fun readChartNames(path: Path): List<String> = readChartNames(Files.newInputStream(path))

private fun readChartNames(input: InputStream): List<String> {
  val modifiedYamlFactory = YAMLFactory()
  with(ObjectMapper(modifiedYamlFactory)) {
    registerModule(SimpleModule())
    // Closing the reader through use also closes the stream, including one opened by
    // Files.newInputStream.
    return InputStreamReader(input).use { reader ->
      modifiedYamlFactory.createParser(reader).apply { skipToEntriesStart() }
        .readChartNames()
    }
  }
}

/**
 * Stops with the parser on the first "entries" field name at any depth, so the next token is its
 * value; without one it reads to end of input, and callers then return an empty list.
 */
private fun YAMLParser.skipToEntriesStart() {
  while (!this.isClosed) {
    val token = nextToken()
    if (JsonToken.FIELD_NAME == token && "entries" == currentName) {
      break
    }
  }
}

private fun YAMLParser.readChartNames(): List<String> {
  var token = nextToken() // expect start of entries: object
  if (token != JsonToken.START_OBJECT) return emptyList()

  val result = arrayListOf<String>()
  while (!isClosed) {
    token = nextToken()
    when (token) {
      // Keys at this level are chart names, e.g. entries: {nginx: [...], redis: [...]} yields
      // [nginx, redis].
      JsonToken.FIELD_NAME ->
        currentName?.let {
          result.add(it)
        }

      // Version objects inside each chart's list are skipped whole, so their keys aren't taken as
      // names; arrays and scalars fall to else.
      JsonToken.START_OBJECT -> skipToEndOfObject()
      JsonToken.END_OBJECT -> break
      else -> Unit
    }
  }
  return result
}

fun readRepoCharts(file: VirtualFile, chartName: String): List<RepoChartDto> {
  return readRepoCharts(file.inputStream, chartName)
}

fun readRepoCharts(path: Path, chartName: String): List<RepoChartDto> = readRepoCharts(Files.newInputStream(path), chartName)

private fun readRepoCharts(input: InputStream, chartName: String): List<RepoChartDto> {
  val modifiedYamlFactory = YAMLFactory()
  with(ObjectMapper(modifiedYamlFactory)) {
    registerModule(SimpleModule())
    return InputStreamReader(input).use { reader ->
      modifiedYamlFactory.createParser(reader).apply { skipToEntriesStart() }
        .readEntries(this@with, chartName)
    }
  }
}

private fun YAMLParser.readEntries(mapper: ObjectMapper, chartName: String): List<RepoChartDto> {
  var token = nextToken() // expect start of entries: object
  if (token != JsonToken.START_OBJECT) return emptyList()

  while (!isClosed) {
    token = nextToken()
    when (token) {
      JsonToken.FIELD_NAME -> {
        val currentEntryName = currentName
        // The first key equal to chartName, compared case-sensitively, decides the result; later
        // keys are never read.
        if (currentEntryName == chartName) {
          return readChartEntriesFromSequence(mapper)
        }

        // A skipped chart must map to a sequence; any other value ends the search with no charts.
        token = nextToken()
        // err has occurred
        if (token != JsonToken.START_ARRAY) return emptyList()
        skipToEndOfSequence()
      }

      // starting on END_OBJECT of `entries` object or other err occurred
      else -> break
    }
  }

  return emptyList()
}

private fun YAMLParser.readChartEntriesFromSequence(mapper: ObjectMapper): List<RepoChartDto> {
  var parser = this

  var token = parser.nextToken()
  // not start of a sequence, looks like incorrect file structure, bail out
  if (token != JsonToken.START_ARRAY) return emptyList()

  val result = arrayListOf<RepoChartDto>()
  try {
    var obj: RepoChartDto?
    while (parser.nextToken() == JsonToken.START_OBJECT) {
      // Starting on START_OBJECT, readValue consumes through the matching END_OBJECT, so the
      // loop's next token is the next item or END_ARRAY, which ends it.
      obj = mapper.readValue(parser, RepoChartDto::class.java)
      if (obj == null) break
      result.add(obj)
    }
  } catch (e: JsonProcessingException) {
    // stop at the first entry that can't be read, keeping the ones read so far
  }
  return result
}

private fun YAMLParser.skipToEndOfSequence() {
  while (!this.isClosed) {
    // A null token means end of input; continue then rechecks isClosed, which ends the loop.
    // Nested sequences recurse so an inner END_ARRAY doesn't stop the outer skip.
    when (nextToken() ?: continue) {
      JsonToken.END_ARRAY -> break
      JsonToken.START_ARRAY -> skipToEndOfSequence()
      else -> Unit
    }
  }
}

private fun YAMLParser.skipToEndOfObject() {
  while (!this.isClosed) {
    when (nextToken() ?: continue) {
      // Mirrors skipToEndOfSequence for mappings, recursing on nested objects; tokens inside
      // arrays are passed over one by one.
      JsonToken.END_OBJECT -> break
      JsonToken.START_OBJECT -> skipToEndOfObject()
      else -> Unit
    }
  }
}
