/* Stand-in for the IDE host: the host runner. It opens a project on a folder, loads plugin.xml,
   runs the startup activities, and drives one registered class per call, printing what comes back.
   Usage: HostRunner FOLDER VERB [ARGS...]; verbs: extensions, open FILE, complete FILE OFFSET, doc FILE OFFSET,
   intention FILE OFFSET [TEXT], action ID [FILE [OFFSET]], rename FILE OFFSET, settings ID, structure FILE, statistics.
   FILE is relative to FOLDER or absolute. The consoles' text with its links and the events that the call logged are
   printed at its end, the events from the plain statistics event log. */
package standin.host

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.completion.PlainPrefixMatcher
import com.intellij.codeInspection.InspectionEngine
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.codeInsight.daemon.LineMarkersEngine
import com.intellij.codeInsight.hints.InlayHintsEngine
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.internal.statistic.eventLog.StatisticsEventLog
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.internal.statistic.service.fus.collectors.FeatureUsagesCollector
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.lang.LanguageAnnotators
import com.intellij.openapi.editor.EditorFactory
import com.intellij.ui.EditorNotificationProvider
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptorBase
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import java.awt.Container
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JTable
import javax.swing.text.JTextComponent
import java.nio.file.Paths
import kotlinx.coroutines.runBlocking
import kotlin.system.exitProcess

object HostRunner {
  @JvmStatic
  fun main(args: Array<String>) {
    if (args.size < 2) {
      System.err.println("usage: HostRunner FOLDER VERB [ARGS...]  (verbs: extensions, open FILE, complete FILE OFFSET, doc FILE OFFSET, intention FILE OFFSET [TEXT], action ID [FILE [OFFSET]], rename FILE OFFSET, settings ID, structure FILE, statistics)")
      exitProcess(2)
    }
    val application = HostApplication.start()
    val project = application.openProject(Paths.get(args[0]))
    val code = try {
      run(project, args[1], args.drop(2))
    }
    catch (e: Throwable) {
      println("${args[1]}: failed: ${e.javaClass.simpleName}: ${e.message}")
      1
    }
    finally {
      printConsoles(project)
      StatisticsEventLog.entries.forEach { println("statistics\t$it") }
      Disposer.dispose(application)
    }
    if (code != 0) exitProcess(code)
  }

  fun run(project: HostProject, verb: String, args: List<String>): Int = when (verb) {
    "extensions" -> { extensions(project); 0 }
    "open" -> { open(project, args[0]); 0 }
    "complete" -> { complete(project, args[0], args[1].toInt()); 0 }
    "doc" -> { doc(project, args[0], args[1].toInt()); 0 }
    "intention" -> { intention(project, args[0], args[1].toInt(), args.getOrNull(2)); 0 }
    "action" -> action(project, args[0], args.getOrNull(1), args.getOrNull(2)?.toInt())
    "rename" -> { rename(project, args[0], args[1].toInt()); 0 }
    "settings" -> { settings(project, args[0]); 0 }
    "structure" -> { structure(project, args[0]); 0 }
    "statistics" -> { statistics(project); 0 }
    else -> { System.err.println("unknown verb: $verb"); 2 }
  }

  /** Lists every registration of plugin.xml with the class created for it, or why none was. */
  fun extensions(project: HostProject) {
    for (registration in project.application.plugin.registrations) {
      val outcome = try {
        describe(create(project, registration))
      }
      catch (e: Throwable) {
        "failed: ${e.javaClass.simpleName}: ${e.message}"
      }
      println("${registration.kind}\t${registration.attributes["id"] ?: registration.attributes["serviceInterface"] ?: registration.className}\t$outcome")
    }
  }

  private fun describe(instance: Any?): String = if (instance == null) "nothing created" else "created ${instance.javaClass.name}"

  /** Creates the object the host would create for [registration]. */
  fun create(project: HostProject, registration: Registration): Any? {
    val application = project.application
    return when (registration.kind) {
      "com.intellij.applicationService" -> application.getService(Class.forName(registration.attributes["serviceInterface"] ?: registration.className))
      "com.intellij.projectService" -> project.getService(Class.forName(registration.attributes["serviceInterface"] ?: registration.className))
      else -> if (registration.className.isEmpty()) null else project.instantiate(Class.forName(registration.className))
    }
  }

  private fun file(project: HostProject, path: String): VirtualFile =
    LocalFileSystem.getInstance().refreshAndFindFileByPath(project.folder.resolve(path).toString()) ?: error("No file $path")

  private fun psiFile(project: HostProject, path: String): PsiFile =
    PsiManager.getInstance(project).findFile(file(project, path)) ?: error("No PSI for $path")

  /** The classes plugin.xml registers for [kind], created once. */
  private fun registered(project: HostProject, kind: String): List<Pair<Registration, Any>> =
    project.application.plugin.registrations.filter { it.kind == kind && it.className.isNotEmpty() }.mapNotNull { registration ->
      try {
        registration to project.instantiate(Class.forName(registration.className))
      }
      catch (e: Throwable) {
        println("${registration.className}: failed: ${e.javaClass.simpleName}: ${e.message}")
        null
      }
    }

  /** Runs on [path] what the editor runs on an opened file: inspections, annotators, folding, line markers,
   *  inlay hints and banners, and prints what they find once the background loads that the first pass started
   *  (helm's repositories and environment, say) have ended, as the editor shows them after its second pass. */
  fun open(project: HostProject, path: String) {
    val out = System.out
    val err = System.err
    System.setOut(java.io.PrintStream(java.io.OutputStream.nullOutputStream()))
    System.setErr(System.out)
    try {
      inspect(project, path)
    }
    finally {
      System.setOut(out)
      System.setErr(err)
    }
    project.application.awaitPooledTasks()
    inspect(project, path)
  }

  private fun inspect(project: HostProject, path: String) {
    val file = psiFile(project, path)
    section("annotators") { for (annotation in LanguageAnnotators.annotate(file)) println("annotator\t$path\t$annotation") }
    val document = FileDocumentManager.getInstance().getDocument(file.virtualFile)!!
    for ((_, builder) in registered(project, "com.intellij.lang.foldingBuilder")) section("folding") {
      builder as com.intellij.lang.folding.FoldingBuilderEx
      for (region in builder.buildFoldRegions(file, document, false)) {
        println("fold\t$path\t${region.range}\t${region.placeholderText ?: builder.getPlaceholderText(region.element, region.range)}${if (builder.isCollapsedByDefault(region)) "\tcollapsed" else ""}")
      }
    }
    for ((_, provider) in registered(project, "com.intellij.codeInsight.lineMarkerProvider")) {
      for (marker in LineMarkersEngine.collect(provider as LineMarkerProvider, file)) {
        println("line marker\t$path\t${marker.textRange}\t${marker.lineMarkerTooltip ?: ""}")
      }
    }
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file.virtualFile)!!, project)
    for ((registration, provider) in registered(project, "com.intellij.codeInsight.inlayProvider")) {
      section(registration.className) {
        for (inlay in InlayHintsEngine.collect(provider as InlayHintsProvider<*>, file, editor)) println("inlay\t$path\t$inlay")
      }
    }
    val registeredBanners = registered(project, EditorNotificationProvider.EP_NAME)
    if (registeredBanners.isNotEmpty()) section("banners") {
      val fileEditor = com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).openFile(file.virtualFile, false).first()
      for ((registration, provider) in registeredBanners) {
        // A banner that fails (a refusal, say) is told on the error stream, as the host logs it; the others still run.
        val banner = try {
          (provider as EditorNotificationProvider).collectNotificationData(project, file.virtualFile)?.apply(fileEditor)
        }
        catch (e: Throwable) {
          System.err.println("${registration.className}: failed: ${e.javaClass.simpleName}: ${e.message}")
          null
        }
        banner?.let { println("banner\t$path\t$it") }
      }
    }
    for ((registration, tool) in registered(project, "com.intellij.localInspection")) {
      val problems = try {
        InspectionEngine.inspect(tool as LocalInspectionTool, file, false)
      }
      catch (e: Throwable) {
        println("${registration.attributes["shortName"] ?: registration.className}: failed: ${e.javaClass.simpleName}: ${e.message}")
        continue
      }
      for (problem in problems) {
        val range = (problem as? ProblemDescriptorBase)?.textRange
        println("${registration.attributes["shortName"] ?: tool.javaClass.simpleName}\t${path}:${problem.lineNumber + 1}\t$range\t${problem.descriptionTemplate}")
      }
    }
  }

  /** Runs one part of [open]; a failure (a refusal, say) is printed and the next part runs. */
  private fun section(name: String, block: () -> Unit) {
    try {
      block()
    }
    catch (e: Throwable) {
      println("$name: failed: ${e.javaClass.simpleName}: ${e.message}")
    }
  }

  /** Prints the completion variants that the registered contributors offer at [offset] of [path]. */
  fun complete(project: HostProject, path: String, offset: Int) {
    val original = psiFile(project, path)
    val text = original.text
    val copy = PsiFileFactory.getInstance(project).createFileFromText(original.name, original.fileType,
      text.substring(0, offset) + CompletionUtil.DUMMY_IDENTIFIER_TRIMMED + text.substring(offset))
    // As in the editor, the copy knows its original file (and so its place in the project).
    (copy as? com.intellij.psi.impl.source.PsiFileImpl)?.setOriginalFile(original)
    val position = copy.findElementAt(offset) ?: error("Nothing at $offset")
    val prefix = text.substring(0, offset).takeLastWhile { it.isLetterOrDigit() || it == '-' || it == '_' || it == '.' }
      // in a Go template, a name of a field chain (.Values.image.tag) starts after its dot
      .let { if (copy.language == com.goide.template.GoTemplateLanguage.INSTANCE) it.substringAfterLast('.') else it }
    val parameters = CompletionParameters(position, original, CompletionType.BASIC, offset, 1, null)
    for ((_, contributor) in registered(project, "com.intellij.completion.contributor")) {
      val result = CompletionResultSet(PlainPrefixMatcher(prefix))
      (contributor as CompletionContributor).fillCompletionVariants(parameters, result)
      result.results.forEach { println(it.lookupString) }
    }
  }

  /** An editor of [file] with its caret at [offset]. */
  private fun editor(project: HostProject, file: VirtualFile, offset: Int?) =
    EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project).also { editor ->
      offset?.let { editor.caretModel.moveToOffset(it) }
    }

  /** Prints the documentation that the registered providers give at [offset] of [path]: for the element a provider
   *  chooses there, as the host asks them first, else for the element there. */
  fun doc(project: HostProject, path: String, offset: Int) {
    val file = psiFile(project, path)
    val element = file.findElementAt(offset)
    val providers = com.intellij.lang.LanguageDocumentation.providers(file.language)
    val editor = editor(project, file.virtualFile, offset)
    val target = providers.firstNotNullOfOrNull { it.getCustomDocumentationElement(editor, file, element, offset) } ?: element
    println(providers.firstNotNullOfOrNull { it.generateDoc(target, element) } ?: "no documentation")
  }

  /** Lists the registered intentions (also ModCommand actions) available at [offset] of [path], asked again once the
   *  background loads that the first asking started have ended, as the editor's second pass does; with [text], invokes
   *  that one, waits for the background tasks it started and prints the file. */
  fun intention(project: HostProject, path: String, offset: Int, text: String?) {
    val file = psiFile(project, path)
    val element = file.findElementAt(offset) ?: error("Nothing at $offset")
    val editor = editor(project, file.virtualFile, offset)
    val context = com.intellij.modcommand.ActionContext.from(editor, file)
    val intentions = registered(project, "com.intellij.intentionAction").map { it.second }
    val availability = { intentions.mapNotNull { action ->
      when (action) {
        is com.intellij.modcommand.ModCommandAction -> action.getPresentation(context)?.let { it.name to action }
        is com.intellij.codeInsight.intention.IntentionAction -> action.takeIf {
          (it as? com.intellij.codeInsight.intention.PsiElementBaseIntentionAction)?.isAvailable(project, editor, element) ?: it.isAvailable(project, editor, file)
        }?.let { it.text to it }
        else -> null
      }
    } }
    availability()
    project.application.awaitPooledTasks()
    val available = availability()
    if (text == null) return available.forEach { println(it.first) }
    when (val chosen = available.firstOrNull { it.first == text }?.second ?: return println("no intention $text")) {
      is com.intellij.modcommand.ModCommandAction -> com.intellij.modcommand.ModCommandExecutor.getInstance().executeInBatch(context, chosen.perform(context))
      is com.intellij.codeInsight.intention.PsiElementBaseIntentionAction -> chosen.invoke(project, editor, element)
      is com.intellij.codeInsight.intention.IntentionAction -> chosen.invoke(project, editor, file)
    }
    project.application.awaitPooledTasks()
    FileDocumentManager.getInstance().saveAllDocuments()
    println(String(file.virtualFile.contentsToByteArray()))
  }

  /** Updates and, when enabled, performs the action [id] on [path], as a click in the editor of that file (its caret at
   *  [offset]) would. */
  fun action(project: HostProject, id: String, path: String?, offset: Int?): Int {
    val action = ActionManager.getInstance().getAction(id) ?: run { println("no action $id"); return 1 }
    val builder = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project)
    if (path != null) {
      val file = file(project, path)
      builder.add(CommonDataKeys.VIRTUAL_FILE, file).add(CommonDataKeys.PSI_FILE, PsiManager.getInstance(project).findFile(file))
      if (!file.isDirectory) builder.add(CommonDataKeys.EDITOR, editor(project, file, offset))
    }
    val event = AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null, builder.build())
    action.update(event)
    println("$id: ${event.presentation.text}, enabled=${event.presentation.isEnabled}, visible=${event.presentation.isVisible}")
    if (!event.presentation.isEnabledAndVisible) return 0
    queueInputs()
    action.actionPerformed(event)
    project.application.awaitPooledTasks()
    FileDocumentManager.getInstance().saveAllDocuments()
    if (path != null && !file(project, path).isDirectory) println(String(file(project, path).contentsToByteArray()))
    return 0
  }

  /** The answers of the input dialogs, e.g. -Dstandin.inputs=mychart */
  private fun queueInputs() {
    System.getProperty("standin.inputs")?.split(',')?.forEach(com.intellij.openapi.ui.Messages::queueInput)
  }

  /** Renames the element at [offset] of [path] as the host's rename action does: by the first registered rename
   *  handler that takes the editor there (its dialog answered by the queued inputs), and prints the file. */
  fun rename(project: HostProject, path: String, offset: Int) {
    val file = psiFile(project, path)
    val editor = editor(project, file.virtualFile, offset)
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.EDITOR, editor)
      .add(CommonDataKeys.VIRTUAL_FILE, file.virtualFile).add(CommonDataKeys.PSI_FILE, file).build()
    val handler = project.extensions(com.intellij.refactoring.rename.RenameHandler.EP_NAME.name)
      .filterIsInstance<com.intellij.refactoring.rename.RenameHandler>().firstOrNull { it.isAvailableOnDataContext(context) }
      ?: return println("no rename handler at $offset")
    println("rename: ${handler.javaClass.name}")
    queueInputs()
    handler.invoke(project, editor, file, context)
    FileDocumentManager.getInstance().saveAllDocuments()
    println(String(file.virtualFile.contentsToByteArray()))
  }

  /** Prints the text of each open console with its links, and where each link leads when clicked. */
  private fun printConsoles(project: HostProject) {
    for (console in com.intellij.execution.impl.ConsoleViewImpl.getOpenConsoles()) {
      val text = console.text
      text.lines().dropLastWhile { it.isEmpty() }.forEach { println("console\t$it") }
      for (link in console.hyperlinks) {
        link.hyperlinkInfo?.navigate(project)
        val target = com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).selectedTextEditor?.let {
          "${FileDocumentManager.getInstance().getFile(it.document)?.path}:${it.caretModel.logicalPosition.line + 1}"
        }
        println("console link\t${text.substring(link.highlightStartOffset, link.highlightEndOffset)}\t$target")
      }
    }
  }

  /** Runs the registered application and project usage collectors as the host's statistics back end does, and
   *  records the metrics they give in the event log. */
  fun statistics(project: HostProject) {
    for ((registration, collector) in registered(project, "com.intellij.statistics.applicationUsagesCollector") +
                                      registered(project, "com.intellij.statistics.projectUsagesCollector")) {
      try {
        val metrics = runBlocking {
          if (collector is ApplicationUsagesCollector) collector.getMetricsAsync() else (collector as ProjectUsagesCollector).collect(project)
        }
        for (metric in metrics) StatisticsEventLog.record((collector as FeatureUsagesCollector).getGroup(), metric.eventId, metric.data?.build() ?: emptyMap())
      }
      catch (e: Throwable) {
        println("${registration.className}: failed: ${e.javaClass.simpleName}: ${e.message}")
      }
    }
  }

  /** Creates the settings page [id] and prints what it shows. */
  fun settings(project: HostProject, id: String) {
    val registration = project.application.plugin.registrations
      .firstOrNull { it.kind.endsWith("Configurable") && it.attributes["id"] == id } ?: error("No settings page $id")
    val configurable = create(project, registration) as Configurable
    val component = configurable.createComponent() ?: error("No component")
    configurable.reset()
    println("${configurable.displayName}: modified=${configurable.isModified}")
    printComponents(component, "  ")
  }

  private fun printComponents(container: Container, indent: String) {
    for (component in container.components) {
      when (component) {
        is JLabel -> component.text?.takeIf { it.isNotBlank() }?.let { println("$indent$it") }
        is AbstractButton -> println("$indent${component.text} [${if (component.isSelected) "x" else " "}]")
        is JTextComponent -> println("$indent\"${component.text}\"")
        is JComboBox<*> -> println("$indent<${component.selectedItem}>")
        is JTable -> for (row in 0 until component.rowCount) println(indent + (0 until component.columnCount).joinToString(" | ") { component.getValueAt(row, it).toString() })
      }
      if (component is Container && component !is JTable && component !is JComboBox<*>) printComponents(component, indent)
    }
  }

  /** Prints the structure view of [path] that the registered YAML structure view factories build. */
  fun structure(project: HostProject, path: String) {
    val builder = org.jetbrains.yaml.structureView.YAMLStructureViewFactory().getStructureViewBuilder(psiFile(project, path))
      as? com.intellij.ide.structureView.TreeBasedStructureViewBuilder ?: return println("structure\t$path\tnone")
    com.intellij.ide.structureView.StructureViewWalker.walk(builder, null) { element, depth ->
      println("  ".repeat(depth) + com.intellij.ide.structureView.StructureViewWalker.describe(element))
    }
  }
}
