// A stand-in for the helm program, started by the script stubs/helm: the subcommands the project runs
// (create, lint, dependency update, template, repo add|update|list, env, version), done for real on the
// files given. Templates are rendered in a plain way: values, .Chart and .Release fields, string literals,
// a few functions, include/template of defines and if/else; it is no Go-template engine.
package standin.helm

import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.system.exitProcess

const val VERSION = "v3.17.0"

class HelmError(message: String) : Exception(message)

fun main(args: Array<String>) {
  try {
    run(args.toList())
  }
  catch (e: HelmError) {
    System.err.println("Error: ${e.message}")
    exitProcess(1)
  }
}

private fun yaml() = Yaml(SafeConstructor(LoaderOptions()), org.yaml.snakeyaml.representer.Representer(DumperOptions().apply {
  defaultFlowStyle = DumperOptions.FlowStyle.BLOCK
}), DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK })

@Suppress("UNCHECKED_CAST")
private fun loadMap(text: String): MutableMap<String, Any?> = (yaml().load<Any?>(text) as? Map<String, Any?>)?.toMutableMap() ?: mutableMapOf()

private fun dump(value: Any?): String = yaml().dump(value)

/** The command line: the subcommand words, then the flags with their values. */
private class Args(all: List<String>) {
  val words = mutableListOf<String>()
  val flags = mutableMapOf<String, MutableList<String>>()

  init {
    var i = 0
    while (i < all.size) {
      val arg = all[i]
      when {
        arg.startsWith("--") && arg.contains('=') -> flags.getOrPut(arg.substringBefore('=')) { mutableListOf() } += arg.substringAfter('=')
        arg in BOOLEAN_FLAGS -> flags.getOrPut(arg) { mutableListOf() } += "true"
        arg.startsWith("-") -> { flags.getOrPut(arg) { mutableListOf() } += all.getOrElse(i + 1) { "" }; i++ }
        else -> words += arg
      }
      i++
    }
  }

  fun flag(vararg names: String): String? = names.firstNotNullOfOrNull { flags[it]?.lastOrNull() }
  fun all(vararg names: String): List<String> = names.flatMap { flags[it].orEmpty() }

  companion object {
    val BOOLEAN_FLAGS = setOf("--debug", "--strict", "--force-update", "--skip-refresh", "--fail-on-change")
  }
}

private fun run(all: List<String>) {
  val args = Args(all)
  val words = args.words
  // The version branch prints only Version and GoVersion, and its --template replaces only {{
  // .Version }}; real helm also prints GitCommit and GitTreeState and accepts any BuildInfo field
  // in the template.
  when (words.firstOrNull()) {
    "version" -> println(args.flag("--template")?.replace(Regex("\\{\\{\\s*\\.Version\\s*}}"), VERSION)
                         ?: "version.BuildInfo{Version:\"$VERSION\", GoVersion:\"standin\"}")
    "env" -> Dirs.env().forEach { (key, value) -> println("$key=\"$value\"") }
    "create" -> create(File(words.getOrNull(1) ?: throw HelmError("\"helm create\" requires 1 argument")))
    "lint" -> lint(File(words.getOrElse(1) { "." }), args)
    "dependency", "dep" -> when (words.getOrNull(1)) {
      "update", "up" -> dependencyUpdate(File(words.getOrElse(2) { "." }))
      else -> throw HelmError("unknown command \"${words.getOrNull(1)}\" for \"helm dependency\"")
    }
    "template" -> template(File(words.getOrNull(1) ?: throw HelmError("\"helm template\" requires at least 1 argument")), args)
    "repo" -> when (words.getOrNull(1)) {
      "add" -> repoAdd(words.getOrNull(2), words.getOrNull(3), args.flag("--username"), args.flag("--password"))
      "update", "up" -> repoUpdate(words.drop(2))
      "list", "ls" -> repoList()
      else -> throw HelmError("unknown command \"${words.getOrNull(1)}\" for \"helm repo\"")
    }
    else -> throw HelmError("unknown command \"${words.firstOrNull()}\" for \"helm\"")
  }
}

/** Helm's own folders: from HELM_CONFIG_HOME, HELM_CACHE_HOME and HELM_DATA_HOME (the script gives defaults). */
private object Dirs {
  private fun home(name: String, fallback: String) = File(System.getenv(name) ?: "${System.getProperty("user.home")}/$fallback/helm")
  val config = home("HELM_CONFIG_HOME", ".config")
  val cache = home("HELM_CACHE_HOME", ".cache")
  val data = home("HELM_DATA_HOME", ".local/share")
  val repositoryConfig = File(config, "repositories.yaml")
  val repositoryCache = File(cache, "repository")

  /**
   * Lists six variables only; real helm env also lists others, such as HELM_NAMESPACE and
   * HELM_PLUGINS.
   */
  fun env() = linkedMapOf("HELM_BIN" to "helm", "HELM_CACHE_HOME" to cache.path, "HELM_CONFIG_HOME" to config.path,
                          "HELM_DATA_HOME" to data.path, "HELM_REPOSITORY_CACHE" to repositoryCache.path,
                          "HELM_REPOSITORY_CONFIG" to repositoryConfig.path)
}

// ---- create

private val ILLEGAL_NAME = Regex("[^A-Za-z0-9_-]")

/**
 * Writes a smaller chart than real helm create, which also adds ingress, service account,
 * autoscaler and test templates.
 */
private fun create(dir: File) {
  val name = dir.name
  if (ILLEGAL_NAME.containsMatchIn(name)) throw HelmError("chart name must match the regular expression ^[a-z0-9]([-a-z0-9]*[a-z0-9])?\$")
  if (dir.exists() && !dir.isDirectory) throw HelmError("file ${dir.path} already exists and is not a directory")
  println("Creating $name")
  File(dir, "charts").mkdirs()
  File(dir, "templates").mkdirs()
  File(dir, "Chart.yaml").writeText("""
    apiVersion: v2
    name: $name
    description: A Helm chart for Kubernetes
    type: application
    version: 0.1.0
    appVersion: "1.16.0"
  """.trimIndent() + "\n")
  File(dir, "values.yaml").writeText("""
    replicaCount: 1
    image:
      repository: nginx
      tag: "1.16.0"
    service:
      type: ClusterIP
      port: 80
  """.trimIndent() + "\n")
  File(dir, ".helmignore").writeText(".git/\n*.swp\n*.bak\n*.tmp\n")
  File(dir, "templates/_helpers.tpl").writeText("""
    {{- define "$name.fullname" -}}
    {{ .Release.Name }}-{{ .Chart.Name }}
    {{- end }}
  """.trimIndent() + "\n")
  File(dir, "templates/deployment.yaml").writeText("""
    apiVersion: apps/v1
    kind: Deployment
    metadata:
      name: {{ include "$name.fullname" . }}
    spec:
      replicas: {{ .Values.replicaCount }}
      template:
        spec:
          containers:
            - name: {{ .Chart.Name }}
              image: "{{ .Values.image.repository }}:{{ .Values.image.tag | default .Chart.AppVersion }}"
  """.trimIndent() + "\n")
  File(dir, "templates/service.yaml").writeText("""
    apiVersion: v1
    kind: Service
    metadata:
      name: {{ include "$name.fullname" . }}
    spec:
      type: {{ .Values.service.type }}
      ports:
        - port: {{ .Values.service.port }}
  """.trimIndent() + "\n")
  File(dir, "templates/NOTES.txt").writeText("The chart {{ .Chart.Name }} is installed as {{ .Release.Name }}.\n")
}

// ---- the chart on disk (a directory, or a .tgz in charts/)

private class LoadedChart(val name: String, val files: Map<String, String>) {
  val metadata: MutableMap<String, Any?> by lazy { files["Chart.yaml"]?.let(::loadMap) ?: mutableMapOf() }
  val values: MutableMap<String, Any?> by lazy { files["values.yaml"]?.let(::loadMap) ?: mutableMapOf() }
  val templates get() = files.filterKeys { it.startsWith("templates/") }.toSortedMap()
  val subCharts: List<LoadedChart> by lazy {
    files.keys.filter { it.startsWith("charts/") }.map { it.removePrefix("charts/").substringBefore('/') }.distinct().mapNotNull { entry ->
      if (entry.endsWith(".tgz")) null else LoadedChart(entry, files.filterKeys { it.startsWith("charts/$entry/") }.mapKeys { it.key.removePrefix("charts/$entry/") })
    } + archives.map { readArchive(it) }
  }
  var archives: List<ByteArray> = emptyList()

  @Suppress("UNCHECKED_CAST")
  val dependencies: List<Map<String, Any?>>
    get() = ((if (metadata["apiVersion"] == "v1") files["requirements.yaml"]?.let(::loadMap) else metadata)?.get("dependencies") as? List<Map<String, Any?>>).orEmpty()

  companion object {
    fun read(dir: File): LoadedChart {
      if (!File(dir, "Chart.yaml").isFile) throw HelmError("Chart.yaml file is missing in ${dir.path}")
      val files = dir.walkTopDown().filter { it.isFile && !it.name.endsWith(".tgz") }.associate { it.relativeTo(dir).invariantSeparatorsPath to it.readText() }
      return LoadedChart(dir.name, files).apply {
        archives = File(dir, "charts").listFiles { f -> f.name.endsWith(".tgz") }.orEmpty().sortedBy { it.name }.map { it.readBytes() }
      }
    }

    fun readArchive(bytes: ByteArray): LoadedChart {
      val entries = untar(GZIPInputStream(bytes.inputStream()).readBytes())
      val root = entries.keys.first().substringBefore('/')
      return LoadedChart(root, entries.filterKeys { it.startsWith("$root/") }.mapKeys { it.key.removePrefix("$root/") }.mapValues { String(it.value) })
    }
  }
}

// ---- lint

private fun lint(dir: File, args: Args) {
  // The --strict flag is parsed but never read, so warnings never fail the lint, unlike real helm
  // lint --strict.
  println("==> Linting ${dir.path}")
  val problems = mutableListOf<String>()
  val chartFile = File(dir, "Chart.yaml")
  if (!chartFile.isFile) problems += "[ERROR] Chart.yaml: file does not exist"
  else {
    val metadata = try { loadMap(chartFile.readText()) } catch (e: Exception) { problems += "[ERROR] Chart.yaml: unable to parse YAML: ${e.message?.lines()?.first()}"; null }
    if (metadata != null) {
      if (metadata["apiVersion"] == null) problems += "[ERROR] Chart.yaml: apiVersion is required. The value must be either \"v1\" or \"v2\""
      if (metadata["name"] == null) problems += "[ERROR] Chart.yaml: name is required"
      else if (metadata["name"] != dir.canonicalFile.name) problems += "[ERROR] Chart.yaml: chart name \"${metadata["name"]}\" is not the directory name \"${dir.canonicalFile.name}\""
      val version = metadata["version"]?.toString()
      if (version == null) problems += "[ERROR] Chart.yaml: version is required"
      else if (SemVer.parse(version) == null) problems += "[ERROR] Chart.yaml: version '$version' is not a valid SemVer"
      if (metadata["icon"] == null) problems += "[INFO] Chart.yaml: icon is recommended"
    }
  }
  val valuesFile = File(dir, "values.yaml")
  val valuesOk = !valuesFile.isFile || try { loadMap(valuesFile.readText()); true } catch (e: Exception) {
    problems += "[ERROR] values.yaml: unable to parse YAML: ${e.message?.lines()?.first()}"; false
  }
  if (!File(dir, "templates").isDirectory) problems += "[WARNING] templates/: directory does not exist"
  else if (chartFile.isFile && valuesOk && problems.none { it.startsWith("[ERROR] Chart.yaml") }) {
    val chart = LoadedChart.read(dir)
    for ((path, text) in chart.templates) {
      if (!isRendered(path)) continue
      try {
        val rendered = Renderer(chart, effectiveValues(chart, args)).render(path, text)
        try { Yaml(SafeConstructor(LoaderOptions())).loadAll(rendered).forEach { } }
        catch (e: Exception) { problems += "[ERROR] $path: unable to parse YAML: ${e.message?.lines()?.first()}" }
      }
      catch (e: HelmError) { problems += "[ERROR] $path: ${e.message}" }
    }
  }
  problems.forEach(::println)
  println()
  val failed = problems.any { it.startsWith("[ERROR]") }
  if (failed) throw HelmError("1 chart(s) linted, 1 chart(s) failed")
  println("1 chart(s) linted, 0 chart(s) failed")
}

private fun isRendered(path: String) = !path.substringAfterLast('/').startsWith("_") && !path.endsWith("NOTES.txt")

// ---- values

@Suppress("UNCHECKED_CAST")
private fun merge(base: MutableMap<String, Any?>, over: Map<String, Any?>): MutableMap<String, Any?> {
  for ((key, value) in over) {
    val old = base[key]
    base[key] = if (old is Map<*, *> && value is Map<*, *>) merge((old as Map<String, Any?>).toMutableMap(), value as Map<String, Any?>) else value
  }
  return base
}

private fun effectiveValues(chart: LoadedChart, args: Args): MutableMap<String, Any?> {
  val values = merge(mutableMapOf(), chart.values)
  args.all("--values", "-f").forEach { merge(values, loadMap(File(it).readText())) }
  args.all("--set").flatMap { it.split(',') }.filter { it.contains('=') }.forEach { pair ->
    val path = pair.substringBefore('=').split('.')
    val raw = pair.substringAfter('=')
    val value: Any? = raw.toLongOrNull() ?: raw.toBooleanStrictOrNull() ?: if (raw == "null") null else raw
    merge(values, path.dropLast(1).foldRight(mapOf(path.last() to value)) { key, acc -> mapOf(key to acc) })
  }
  return values
}

/** The values a subchart sees: its own values.yaml, then what the parent sets under its name, and the globals. */
@Suppress("UNCHECKED_CAST")
private fun subChartValues(parent: Map<String, Any?>, sub: LoadedChart, name: String): MutableMap<String, Any?> {
  val values = merge(mutableMapOf(), sub.values)
  (parent[name] as? Map<String, Any?>)?.let { merge(values, it) }
  (parent["global"] as? Map<String, Any?>)?.let { merge(values, mapOf("global" to it)) }
  return values
}

// ---- template

private fun template(dir: File, args: Args) {
  // The first word after template is always read as the chart directory, so `helm template NAME
  // CHART` reads NAME as the chart; real helm takes an optional release name first, and here the
  // release name is always release-name.
  val chart = LoadedChart.read(dir)
  val out = StringBuilder()
  renderChart(chart, effectiveValues(chart, args), chart.name, out)
  print(out)
}

private fun renderChart(chart: LoadedChart, values: MutableMap<String, Any?>, logicalPath: String, out: StringBuilder) {
  val aliases = chart.dependencies.associate { (it["name"]?.toString() ?: "") to (it["alias"]?.toString()) }
  // Every subchart is rendered, because the condition and tags fields of dependencies, which real
  // helm uses to leave subcharts out, are never read.
  for (sub in chart.subCharts) {
    val name = aliases[sub.name] ?: sub.name
    renderChart(sub, subChartValues(values, sub, name), "$logicalPath/charts/$name", out)
  }
  val renderer = Renderer(chart, values)
  for ((path, text) in chart.templates) {
    if (!isRendered(path)) continue
    val rendered = renderer.render(path, text)
    if (rendered.isBlank()) continue
    out.append("---\n# Source: $logicalPath/$path\n").append(rendered.trimEnd('\n')).append('\n')
  }
}

/**
 * Renders the `{{ }}` actions of a template in a plain way: `.Values.x.y`, `.Chart.Name|Version|AppVersion`,
 * `.Release.Name|Namespace|Service`, string and number literals, the functions quote, default, upper, lower,
 * trim, include and template, pipelines with `|`, and the blocks define, if/else if/else and end.
 */
private class Renderer(private val chart: LoadedChart, private val values: Map<String, Any?>) {
  private val defines = mutableMapOf<String, List<Node>>()

  init {
    chart.templates.forEach { (path, text) -> parse(path, text) }
  }

  sealed interface Node
  class Text(val text: String) : Node
  class Action(val expression: String, val line: Int) : Node
  class If(val branches: List<Pair<String?, List<Node>>>) : Node

  fun render(path: String, text: String): String = StringBuilder().also { out -> parse(path, text).forEach { emit(it, path, out) } }.toString()

  private fun parse(path: String, text: String): List<Node> {
    val tokens = mutableListOf<Pair<Boolean, String>>() // (is action, text) with the trim markers applied
    val lines = mutableListOf<Int>()
    var i = 0
    while (i < text.length) {
      val start = text.indexOf("{{", i)
      if (start < 0) { tokens += false to text.substring(i); lines += 0; break }
      var literal = text.substring(i, start)
      if (text.startsWith("{{-", start)) literal = literal.trimEnd()
      tokens += false to literal; lines += 0
      val end = text.indexOf("}}", start).takeIf { it >= 0 } ?: throw HelmError("template: $path: unclosed action")
      var inner = text.substring(start + 2, end)
      var next = end + 2
      if (inner.startsWith("-")) inner = inner.substring(1)
      if (inner.endsWith("-")) { inner = inner.dropLast(1); while (next < text.length && text[next].isWhitespace()) next++ }
      tokens += true to inner.trim(); lines += text.substring(0, start).count { it == '\n' } + 1
      i = next
    }
    var position = 0
    fun block(stopAt: Set<String>): Pair<List<Node>, String?> {
      val nodes = mutableListOf<Node>()
      while (position < tokens.size) {
        val (isAction, content) = tokens[position]
        val line = lines[position]
        position++
        if (!isAction) { if (content.isNotEmpty()) nodes += Text(content); continue }
        val keyword = content.substringBefore(' ')
        when {
          content.startsWith("/*") -> Unit
          keyword in stopAt || (content.startsWith("else") && "else" in stopAt) -> return nodes to content
          keyword == "define" -> {
            val name = Regex("\"([^\"]*)\"").find(content)?.groupValues?.get(1) ?: throw HelmError("template: $path:$line: define without a name")
            val (body, end) = block(setOf("end"))
            if (end == null) throw HelmError("template: $path:$line: unexpected EOF")
            defines[name] = body
          }
          keyword == "if" -> {
            val branches = mutableListOf<Pair<String?, List<Node>>>()
            var condition: String? = content.removePrefix("if").trim()
            while (true) {
              val (body, end) = block(setOf("end", "else"))
              branches += condition to body
              when {
                end == null -> throw HelmError("template: $path:$line: unexpected EOF")
                end == "end" -> break
                end.startsWith("else if") -> condition = end.removePrefix("else if").trim()
                else -> condition = null
              }
              if (condition == null) { val (last, close) = block(setOf("end")); if (close == null) throw HelmError("template: $path:$line: unexpected EOF"); branches += null to last; break }
            }
            nodes += If(branches)
          }
          // range, with and block raise an error here, while real helm renders them.
          keyword in setOf("range", "with", "block", "end", "else") -> throw HelmError("template: $path:$line: unexpected {{$keyword}} (not rendered by this helm)")
          else -> nodes += Action(content, line)
        }
      }
      return nodes to null
    }
    return block(emptySet()).first
  }

  private fun emit(node: Node, path: String, out: StringBuilder) {
    when (node) {
      is Text -> out.append(node.text)
      is Action -> out.append(text(evaluate(node.expression, path, node.line)))
      is If -> node.branches.firstOrNull { (condition, _) -> condition == null || truthy(evaluate(condition, path, 0)) }
        ?.second?.forEach { emit(it, path, out) }
    }
  }

  private fun truthy(value: Any?) = when (value) {
    null, false, "", 0L, 0 -> false
    is Collection<*> -> value.isNotEmpty()
    is Map<*, *> -> value.isNotEmpty()
    else -> true
  }

  private fun text(value: Any?): String = when (value) {
    // A missing value prints <no value>; real helm's engine removes that text, so its output is
    // empty at that spot.
    null -> "<no value>"
    is Map<*, *>, is List<*> -> dump(value).trimEnd()
    else -> value.toString()
  }

  /** A pipeline: each stage's result is the last argument of the next. */
  fun evaluate(expression: String, path: String, line: Int): Any? {
    var result: Any? = null
    var first = true
    for (stage in splitOutsideQuotes(expression, '|')) {
      val words = words(stage.trim())
      if (words.isEmpty()) throw HelmError("template: $path:$line: missing value for command")
      val arguments = words.drop(1).map { operand(it, path, line) }.let { if (first) it else it + listOf(result) }
      result = if (words.size == 1 && first) operand(words[0], path, line) else call(words[0], arguments, path, line)
      first = false
    }
    return result
  }

  private fun call(function: String, arguments: List<Any?>, path: String, line: Int): Any? = when (function) {
    "quote" -> arguments.joinToString(" ") { "\"${it ?: ""}\"" }
    "default" -> arguments.getOrNull(1)?.takeIf { truthy(it) } ?: arguments.getOrNull(0)
    "upper" -> arguments.lastOrNull()?.toString()?.uppercase()
    "lower" -> arguments.lastOrNull()?.toString()?.lowercase()
    "trim" -> arguments.lastOrNull()?.toString()?.trim()
    "not" -> !truthy(arguments.lastOrNull())
    "include", "template" -> {
      val name = arguments.firstOrNull()?.toString()
      val body = defines[name] ?: throw HelmError("template: $path:$line: no template \"$name\" associated with template \"gotpl\"")
      StringBuilder().also { out -> body.forEach { emit(it, path, out) } }.toString()
    }
    else -> {
      if (function.startsWith(".") || function.startsWith("\"")) throw HelmError("template: $path:$line: can't give argument to non-function $function")
      throw HelmError("template: $path:$line: function \"$function\" not defined")
    }
  }

  private fun operand(word: String, path: String, line: Int): Any? = when {
    word.startsWith("\"") -> word.removeSurrounding("\"")
    // The dot is only a map holding Values, and an include's context argument never reaches the
    // define's body, so .Values always means this chart's values; in real helm the passed context
    // becomes the dot.
    word == "." -> mapOf("Values" to values)
    word.toLongOrNull() != null -> word.toLong()
    word == "true" || word == "false" -> word.toBoolean()
    word.startsWith(".Values") -> word.removePrefix(".Values").split('.').filter { it.isNotEmpty() }
      .fold(values as Any?) { current, key -> (current as? Map<*, *>)?.get(key) }
    word == ".Chart.Name" -> chart.metadata["name"]
    word == ".Chart.Version" -> chart.metadata["version"]
    word == ".Chart.AppVersion" -> chart.metadata["appVersion"]
    word == ".Chart.Description" -> chart.metadata["description"]
    word == ".Release.Name" -> "release-name"
    // Always default, even with --namespace, which real helm uses for .Release.Namespace.
    word == ".Release.Namespace" -> "default"
    word == ".Release.Service" -> "Helm"
    word.startsWith("(") -> evaluate(word.removeSurrounding("(", ")"), path, line)
    else -> throw HelmError("template: $path:$line: unknown operand $word")
  }

  private fun splitOutsideQuotes(text: String, separator: Char): List<String> {
    val parts = mutableListOf<String>()
    var quoted = false
    var depth = 0
    var start = 0
    text.forEachIndexed { i, c ->
      when {
        c == '"' -> quoted = !quoted
        !quoted && c == '(' -> depth++
        !quoted && c == ')' -> depth--
        !quoted && depth == 0 && c == separator -> { parts += text.substring(start, i); start = i + 1 }
      }
    }
    return parts + text.substring(start)
  }

  private fun words(text: String) = splitOutsideQuotes(text, ' ').filter { it.isNotBlank() }
}

// ---- dependency update

private fun dependencyUpdate(dir: File) {
  val chart = LoadedChart.read(dir)
  val dependencies = chart.dependencies
  val repositories = readRepositories()
  val chartsDir = File(dir, "charts").apply { mkdirs() }
  val saved = mutableListOf<String>()
  val locked = mutableListOf<Map<String, Any?>>()
  for (dependency in dependencies) {
    val name = dependency["name"]?.toString() ?: throw HelmError("dependency has an empty name")
    val range = dependency["version"]?.toString() ?: "*"
    val repository = dependency["repository"]?.toString() ?: ""
    val (version, archive) = when {
      repository.startsWith("file://") -> {
        val local = File(repository.removePrefix("file://")).let { if (it.isAbsolute) it else File(dir, it.path) }.canonicalFile
        val localChart = LoadedChart.read(local)
        val version = localChart.metadata["version"]?.toString() ?: ""
        if (!SemVer.satisfies(version, range)) throw HelmError("can't get a valid version for dependency $name: $version does not satisfy $range")
        version to packageChart(local)
      }
      else -> {
        val repoName = repository.removePrefix("alias:").removePrefix("@").takeIf { it != repository }
        val repo = repositories.firstOrNull { repoName != null && it["name"] == repoName || repoName == null && it["url"].toString().trimEnd('/') == repository.trimEnd('/') }
          ?: throw HelmError("no repository definition for $repository. Please add the missing repos via 'helm repo add'")
        val index = File(Dirs.repositoryCache, "${repo["name"]}-index.yaml").takeIf { it.isFile }
          ?: throw HelmError("no cached repository for ${repo["name"]} found. (try 'helm repo update')")
        @Suppress("UNCHECKED_CAST")
        val entries = ((loadMap(index.readText())["entries"] as? Map<String, Any?>)?.get(name) as? List<Map<String, Any?>>).orEmpty()
        val entry = entries.filter { SemVer.satisfies(it["version"].toString(), range) }.maxWithOrNull { a, b -> SemVer.compare(a["version"].toString(), b["version"].toString()) }
          ?: throw HelmError("can't get a valid version for repositories $name. Try changing the version constraint in Chart.yaml")
        val url = (entry["urls"] as? List<*>)?.firstOrNull()?.toString() ?: throw HelmError("chart $name has no downloadable URLs")
        entry["version"].toString() to URI(repo["url"].toString().trimEnd('/') + "/").resolve(url).toURL().readBytes()
      }
    }
    chartsDir.listFiles { f -> f.name.startsWith("$name-") && f.name.endsWith(".tgz") }.orEmpty().forEach { it.delete() }
    File(chartsDir, "$name-$version.tgz").writeBytes(archive)
    saved += name
    locked += mapOf("name" to name, "repository" to repository, "version" to version)
  }
  println("Saving ${saved.size} charts")
  saved.forEach { println("Saved $it") }
  // The lock file holds only name, repository and version; real helm's Chart.lock also holds a
  // digest and a generated time.
  File(dir, if (chart.metadata["apiVersion"] == "v1") "requirements.lock" else "Chart.lock").writeText(dump(mapOf("dependencies" to locked)))
  println("Deleting outdated charts")
}

private fun packageChart(dir: File): ByteArray {
  val tar = ByteArrayOutputStream()
  dir.walkTopDown().filter { it.isFile }.sortedBy { it.path }.forEach { file ->
    writeTarEntry(tar, "${dir.name}/${file.relativeTo(dir).invariantSeparatorsPath}", file.readBytes())
  }
  tar.write(ByteArray(1024))
  return ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(tar.toByteArray()) } }.toByteArray()
}

private fun writeTarEntry(out: ByteArrayOutputStream, name: String, content: ByteArray) {
  val header = ByteArray(512)
  fun put(offset: Int, text: String) = text.toByteArray().copyInto(header, offset)
  put(0, name.take(100))
  put(100, "0000644\u0000"); put(108, "0000000\u0000"); put(116, "0000000\u0000")
  put(124, String.format("%011o\u0000", content.size)); put(136, String.format("%011o\u0000", 0))
  put(148, "        "); header[156] = '0'.code.toByte(); put(257, "ustar\u000000")
  put(148, String.format("%06o\u0000 ", header.sumOf { it.toInt() and 0xff }))
  out.write(header); out.write(content); out.write(ByteArray((512 - content.size % 512) % 512))
}

private fun untar(bytes: ByteArray): Map<String, ByteArray> {
  val entries = linkedMapOf<String, ByteArray>()
  var offset = 0
  while (offset + 512 <= bytes.size && bytes[offset] != 0.toByte()) {
    val name = String(bytes, offset, 100).substringBefore('\u0000')
    val size = String(bytes, offset + 124, 12).trim('\u0000', ' ').toLong(8).toInt()
    if (bytes[offset + 156] == '0'.code.toByte() || bytes[offset + 156] == 0.toByte()) entries[name] = bytes.copyOfRange(offset + 512, offset + 512 + size)
    offset += 512 + (size + 511) / 512 * 512
  }
  return entries
}

// ---- repositories

@Suppress("UNCHECKED_CAST")
private fun readRepositories(): MutableList<MutableMap<String, Any?>> =
  (Dirs.repositoryConfig.takeIf { it.isFile }?.let { loadMap(it.readText())["repositories"] as? List<Map<String, Any?>> })
    .orEmpty().map { it.toMutableMap() }.toMutableList()

private fun fetchIndex(name: String, url: String) {
  val text = try { URI(url.trimEnd('/') + "/index.yaml").toURL().readText() }
             catch (e: Exception) { throw HelmError("looks like \"$url\" is not a valid chart repository or cannot be reached: ${e.message}") }
  if (loadMap(text)["entries"] == null) throw HelmError("looks like \"$url\" is not a valid chart repository: no entries in index.yaml")
  Dirs.repositoryCache.mkdirs()
  File(Dirs.repositoryCache, "$name-index.yaml").writeText(text)
}

private fun repoAdd(name: String?, url: String?, username: String?, password: String?) {
  if (name == null || url == null) throw HelmError("\"helm repo add\" requires 2 arguments")
  val repositories = readRepositories()
  val existing = repositories.firstOrNull { it["name"] == name }
  if (existing != null && existing["url"] != url) throw HelmError("repository name ($name) already exists, please specify a different name")
  fetchIndex(name, url)
  if (existing == null) repositories += mutableMapOf("name" to name, "url" to url, "username" to (username ?: ""), "password" to (password ?: ""))
  Dirs.repositoryConfig.parentFile.mkdirs()
  Dirs.repositoryConfig.writeText(dump(mapOf("apiVersion" to "", "repositories" to repositories)))
  println(if (existing == null) "\"$name\" has been added to your repositories" else "\"$name\" already exists with the same configuration, skipping")
}

private fun repoUpdate(names: List<String>) {
  val repositories = readRepositories()
  if (repositories.isEmpty()) throw HelmError("no repositories found. You must add one before updating")
  names.firstOrNull { name -> repositories.none { it["name"] == name } }?.let { throw HelmError("no repositories found matching '$it'.  Nothing will be updated") }
  println("Hang tight while we grab the latest from your chart repositories...")
  for (repo in repositories.filter { names.isEmpty() || it["name"] in names }) {
    try {
      fetchIndex(repo["name"].toString(), repo["url"].toString())
      println("...Successfully got an update from the \"${repo["name"]}\" chart repository")
    }
    catch (e: HelmError) {
      println("...Unable to get an update from the \"${repo["name"]}\" chart repository (${repo["url"]}):\n\t${e.message}")
    }
  }
  println("Update Complete. ⎈Happy Helming!⎈")
}

private fun repoList() {
  val repositories = readRepositories()
  if (repositories.isEmpty()) throw HelmError("no repositories to show")
  val width = maxOf(4, repositories.maxOf { it["name"].toString().length })
  println("NAME".padEnd(width) + "\tURL")
  repositories.forEach { println(it["name"].toString().padEnd(width) + "\t" + it["url"]) }
}

// ---- semantic versions and ranges (exact, =, !=, >, >=, <, <=, ^, ~, x wildcards, a - b, ||, AND by space or comma)

private object SemVer {
  /**
   * A prerelease or build suffix is matched but dropped, so 1.2.3-rc.1 compares equal to 1.2.3;
   * the semver library real helm uses orders prereleases lower and leaves them out of plain
   * ranges.
   */
  fun parse(text: String): List<Int>? =
    Regex("^v?(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:[-+].*)?$").find(text.trim())?.groupValues?.drop(1)?.map { it.ifEmpty { "0" }.toInt() }

  fun compare(a: String, b: String): Int {
    val x = parse(a) ?: return -1
    val y = parse(b) ?: return 1
    return (0..2).map { x[it].compareTo(y[it]) }.firstOrNull { it != 0 } ?: 0
  }

  fun satisfies(version: String, range: String): Boolean {
    val v = parse(version) ?: return false
    return range.split("||").any { alternative ->
      val hyphen = Regex("^\\s*(\\S+)\\s+-\\s+(\\S+)\\s*$").find(alternative)
      val terms = if (hyphen != null) listOf(">=" + hyphen.groupValues[1], "<=" + hyphen.groupValues[2])
                  else alternative.split(' ', ',').filter { it.isNotBlank() }
      terms.all { term(v, it.trim()) }
    }
  }

  private fun term(v: List<Int>, term: String): Boolean {
    val op = Regex("^(>=|<=|!=|=|>|<|\\^|~)?").find(term)!!.value
    val rest = term.removePrefix(op).trim()
    if (rest == "*" || rest.isEmpty() || rest.lowercase() == "x") return true
    val parts = rest.removePrefix("v").substringBefore('-').split('.')
    val fixed = parts.takeWhile { it.isNotEmpty() && it.lowercase() != "x" && it != "*" }.map { it.toIntOrNull() ?: return false }
    val bound = (fixed + List(3 - fixed.size) { 0 })
    val cmp = (0..2).map { v[it].compareTo(bound[it]) }.firstOrNull { it != 0 } ?: 0
    fun prefixMatches(n: Int) = (0 until n).all { v[it] == bound[it] }
    return when (op) {
      ">" -> cmp > 0
      ">=" -> cmp >= 0
      "<" -> cmp < 0
      "<=" -> cmp <= 0
      "!=" -> cmp != 0
      "^" -> cmp >= 0 && prefixMatches(bound.indexOfFirst { it != 0 }.let { if (it < 0 || it >= fixed.size) fixed.size.coerceAtMost(1).coerceAtLeast(1) else it + 1 })
      "~" -> cmp >= 0 && prefixMatches(if (fixed.size >= 2) 2 else 1)
      else -> if (fixed.size < 3) prefixMatches(fixed.size) else cmp == 0
    }
  }
}
