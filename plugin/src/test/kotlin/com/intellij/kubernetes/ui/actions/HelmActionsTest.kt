/*
 * Each test runs in withProject, which sets the global Helm path and opens a fresh temporary
 * folder as the project. Charts are made through the registered create action, whose name prompt
 * takes the answer queued before it with Messages.queueInput. Other actions then run through
 * perform, and some intentions and fixes are called directly. Results are checked on disk, in the
 * Helm console text, in the saved chart parameters, in the shown diff requests and in the Helm
 * index. A helm command runs in a pooled task, so each such step waits on awaitPooledTasks before
 * its output is read.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.diff.DiffManagerEx
import com.intellij.diff.contents.DocumentContent
import com.intellij.diff.requests.ContentDiffRequest
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.ide.projectView.ProjectView
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.ui.intentions.HelmAddRepositoryAction
import com.intellij.kubernetes.ui.intentions.HelmConvertRepositoryAliasToUrlAction
import com.intellij.kubernetes.ui.intentions.HelmConvertRepositoryUrlToAliasAction
import com.intellij.kubernetes.ui.intentions.HelmUpdateRepositoryIntentionAction
import com.intellij.kubernetes.ui.HelmConsoleManager
import com.intellij.kubernetes.withHost
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.host.HostProject
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Jobs: create a chart, lint it, update its dependencies, render a template, configure the command
 * parameters, generate a dependency entry, add, convert and update repositories, through the registered actions and the stand-in helm
 * program (stubs/helm, set as the Helm path).
 */
class HelmActionsTest {

  /**
   * Runs block inside withHost after setting the Helm path, then opens a new temporary folder as
   * the project and returns whatever block returns. The folder is resolved with toRealPath, so
   * paths built from it match the string paths of the files the IDE finds under it, as the create
   * test compares.
   */
  private fun <T> withProject(block: (HostProject, Path) -> T): T = withHost { application ->
    // stubs/helm, beside the stubs module's target/classes
    val stubsClasses = Paths.get(HostProject::class.java.protectionDomain.codeSource.location.toURI())
    // From a classes location such as stubs/target/classes, ../../helm normalizes to stubs/helm,
    // the program the Helm actions of these tests are set to run.
    KubernetesApiGlobalSettings.getInstance().helmPathString = stubsClasses.resolve("../../helm").normalize().toString()
    val folder = Files.createTempDirectory("charts").toRealPath()
    block(application.openProject(folder), folder)
  }

  /** Updates and performs the registered action [id] on [path], as in the editor of that file, and waits for its command. */
  private fun perform(project: HostProject, id: String, path: Path, editor: Boolean = false): Boolean {
    // refreshAndFindFileByPath also picks up files a test has just written with java.nio; the !!
    // fails the test at once if the path does not exist.
    val file = LocalFileSystem.getInstance().refreshAndFindFileByPath(path.toString())!!
    // The context carries the project, the file and its PSI file, as a selection in the project
    // view would.
    val builder = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.VIRTUAL_FILE, file)
      .add(CommonDataKeys.PSI_FILE, PsiManager.getInstance(project).findFile(file))
    // An editor is added only on request, for actions that edit the document at a caret, such as
    // the dependency generator.
    if (editor) builder.add(CommonDataKeys.EDITOR, EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project))
    val event = AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null, builder.build())
    val action = ActionManager.getInstance().getAction(id)
    // update sets the presentation from the context, as the IDE does before showing a menu item.
    action.update(event)
    // A hidden or disabled action is not performed, and false lets a test assert that it is
    // hidden, e.g. dependency update on a chart without dependencies.
    if (!event.presentation.isEnabledAndVisible) return false
    action.actionPerformed(event)
    // Waits for the pooled tasks the action started, such as a helm command, so that the files and
    // console output they produce can be read after perform returns.
    project.application.awaitPooledTasks()
    return true
  }

  /**
   * The text of the project's Helm console, read through the ConsoleViewImpl cast; tests pass it
   * as the failure message, so a failed assertion shows helm's output.
   */
  private fun console(project: HostProject) = (HelmConsoleManager.getInstance(project).getHelmConsole() as ConsoleViewImpl).text

  /**
   * The chart whose base folder is dir, from the project's ChartManager; either !! fails the test
   * if the folder or the chart is not found.
   */
  private fun chart(project: HostProject, dir: Path) =
    project.service<ChartManager>().findChartByBaseDir(LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.toString())!!)!!

  @Test
  fun `a chart is created in a folder, and a subchart in the charts folder of a chart`() = withProject { project, folder ->
    Messages.queueInput("web")
    // Performed on the project folder, the action makes the chart folder/web from the queued name.
    assertTrue(perform(project, "Kubernetes.HelmCreateChart", folder))
    assertTrue(Files.isRegularFile(folder.resolve("web/Chart.yaml")))
    // The action also selects the new chart folder in the project view.
    assertEquals(folder.resolve("web").toString(), ProjectView.getInstance(project).selectedFile?.path)
    Messages.queueInput("db")
    // Performed on a chart's folder, the new chart goes into that chart's charts subfolder, and
    // its Chart.yaml carries the queued name.
    assertTrue(perform(project, "Kubernetes.HelmCreateChart", folder.resolve("web")))
    assertTrue(Files.readString(folder.resolve("web/charts/db/Chart.yaml")).contains("name: db"))
  }

  @Test
  fun `lint reports the problems of a broken chart with the values the parameters dialog confirmed`() = withProject { project, folder ->
    Messages.queueInput("web")
    perform(project, "Kubernetes.HelmCreateChart", folder)
    // Replaces Chart.yaml with a version that is not SemVer, so the lint below fails on that one
    // error.
    Files.writeString(folder.resolve("web/Chart.yaml"), "apiVersion: v2\nname: web\nversion: one\n")
    // A second values file beside values.yaml; the saved parameters are then expected to list
    // both, in name order.
    Files.writeString(folder.resolve("web/values-prod.yaml"), "replicaCount: 2\n")
    assertTrue(perform(project, "Kubernetes.HelmLint", folder.resolve("web/Chart.yaml")))
    val output = console(project)
    assertTrue(output.contains("[ERROR] Chart.yaml: version 'one' is not a valid SemVer"), output)
    assertTrue(output.contains("1 chart(s) linted, 1 chart(s) failed"), output)
    // The dialog answered OK with the chart's values files, and they were kept for the chart.
    assertEquals(listOf("values-prod.yaml", "values.yaml"), KubernetesProjectSettings.getInstance(project).getHelmParameters(chart(project, folder.resolve("web")))?.valuesFiles)
  }

  @Test
  fun `dependency update, also from the intention on the dependencies key, fills the charts folder from local charts, and is hidden for a chart without dependencies`() = withProject { project, folder ->
    for (name in listOf("web", "db", "cache")) {
      // Three sibling charts, web, db and cache; each create call takes the next queued name.
      Messages.queueInput(name)
      perform(project, "Kubernetes.HelmCreateChart", folder)
    }
    // The freshly created web chart has no dependencies yet, so the action stays hidden and
    // perform returns false.
    assertFalse(perform(project, "Kubernetes.HelmDependencyUpdate", folder.resolve("web/Chart.yaml")))
    // a relative and an absolute local chart path
    Files.writeString(folder.resolve("web/Chart.yaml"), Files.readString(folder.resolve("web/Chart.yaml")) +
      "dependencies:\n  - name: db\n    version: \"~0.1.0\"\n    repository: file://../db\n" +
      "  - name: cache\n    version: \"~0.1.0\"\n    repository: file://$folder/cache\n")
    // The intention gets an editor on the edited Chart.yaml and the element at the start of the
    // dependencies key.
    val file = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("web/Chart.yaml").toString())!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project)
    val intention = com.intellij.kubernetes.ui.intentions.HelmUpdateDependenciesIntentionAction()
    // The intention runs the registered dependency update action in the editor.
    val dependencies = psiFile.findElementAt(psiFile.text.indexOf("dependencies"))!!
    assertTrue(intention.isAvailable(project, editor, dependencies))
    intention.invoke(project, editor, dependencies)
    // The intention starts the dependency update, whose helm call runs in a pooled task, so the
    // test waits before checking the charts folder.
    project.application.awaitPooledTasks()
    // Both ranges ~0.1.0 accept 0.1.x, and the created charts are at 0.1.0, so the archives are
    // db-0.1.0.tgz and cache-0.1.0.tgz, from the relative and the absolute path alike.
    assertTrue(Files.isRegularFile(folder.resolve("web/charts/db-0.1.0.tgz")), console(project))
    assertTrue(Files.isRegularFile(folder.resolve("web/charts/cache-0.1.0.tgz")), console(project))
    // Chart.lock records the version each dependency resolved to.
    assertTrue(Files.readString(folder.resolve("web/Chart.lock")).contains("version: 0.1.0"))
  }

  @Test
  fun `the render of a template is shown beside it with the values set in the parameters`() = withProject { project, folder ->
    Messages.queueInput("web")
    perform(project, "Kubernetes.HelmCreateChart", folder)
    // Saves no values files and two set-lines, so the render gets replicaCount 3 and image.tag
    // 2.0.
    chart(project, folder.resolve("web")).saveHelmParameters(com.intellij.kubernetes.helm.chart.EffectiveHelmParameters(emptyList(), "replicaCount=3\nimage.tag=2.0"))
    // With the parameters dialog turned off, the render runs at once with the saved values.
    KubernetesProjectSettings.getInstance(project).getOrCreateHelmParameters(chart(project, folder.resolve("web"))).showConfigDialog = false
    // The count of diff requests shown so far; the request of this render is then the only one
    // added after it.
    val before = DiffManagerEx.getInstance().shownRequests.size
    assertTrue(perform(project, "Kubernetes.HelmViewTemplateRender", folder.resolve("web/templates/deployment.yaml")))
    val request = DiffManagerEx.getInstance().shownRequests.drop(before).single() as ContentDiffRequest
    // Index 1 is the second side of the diff, here the rendered text.
    val rendered = (request.contents[1] as DocumentContent).document.text
    // release-name is helm's default release name; with the tag 2.0 from the parameters, the image
    // reads nginx:2.0.
    assertTrue(rendered.contains("replicas: 3") && rendered.contains("image: \"nginx:2.0\"") && rendered.contains("name: release-name-web"), rendered)
    // Only deployment.yaml is rendered, so the chart's Service template does not appear.
    assertFalse(rendered.contains("kind: Service"), rendered)
    // A helper template is not rendered on its own.
    assertFalse(perform(project, "Kubernetes.HelmViewTemplateRender", folder.resolve("web/templates/_helpers.tpl")))
  }

  @Test
  fun `configuring the parameters of a subchart saves those of its topmost chart`() = withProject { project, folder ->
    Messages.queueInput("web")
    perform(project, "Kubernetes.HelmCreateChart", folder)
    Messages.queueInput("db")
    perform(project, "Kubernetes.HelmCreateChart", folder.resolve("web"))
    // Declaring db as a dependency of web makes web the topmost chart of web/charts/db.
    Files.writeString(folder.resolve("web/Chart.yaml"), Files.readString(folder.resolve("web/Chart.yaml")) + "dependencies:\n  - name: db\n")
    // Performed on a values file of the subchart, yet the parameters saved below belong to web.
    assertTrue(perform(project, "Kubernetes.HelmConfigureParameters", folder.resolve("web/charts/db/values.yaml")))
    val settings = KubernetesProjectSettings.getInstance(project)
    assertEquals(listOf("values.yaml"), settings.getHelmParameters(chart(project, folder.resolve("web")))?.valuesFiles)
    // Nothing is saved under the subchart itself.
    assertEquals(null, settings.getHelmParameters(chart(project, folder.resolve("web/charts/db"))))
  }

  @Test
  fun `a dependency entry is generated in Chart_yaml`() = withProject { project, folder ->
    Messages.queueInput("web")
    perform(project, "Kubernetes.HelmCreateChart", folder)
    // The generator needs the editor, so perform adds one.
    assertTrue(perform(project, "Kubernetes.GenerateHelmDependency", folder.resolve("web/Chart.yaml"), editor = true))
    // The generator edits the document only; saving writes it to disk for Files.readString.
    FileDocumentManager.getInstance().saveAllDocuments()
    val text = Files.readString(folder.resolve("web/Chart.yaml"))
    assertTrue(Regex("dependencies:\\s*\\n\\s*- name: .*\\n\\s+version: 1.0.0\\n\\s+repository: https://").containsMatchIn(text), text)
  }

  @Test
  fun `a repository is added, its URL and alias converted into each other, and updated`() = withProject { project, folder ->
    val name = "local${System.nanoTime()}"
    // trimEnd drops the slash toUri puts after a folder, so the URL written in Chart.yaml matches
    // the URL of the added repository.
    val repoUrl = folder.resolve("repo").toUri().toString().trimEnd('/')
    Files.createDirectories(folder.resolve("repo"))
    // A local repository index that lists one chart, db at 0.1.0.
    Files.writeString(folder.resolve("repo/index.yaml"), "apiVersion: v1\nentries:\n  db:\n    - {name: db, version: 0.1.0, urls: [db-0.1.0.tgz]}\n")
    // The chart index, as the hub serves it, from a local mirror: it names the repository of the URL.
    Files.createDirectories(folder.resolve("hub"))
    Files.writeString(folder.resolve("hub/helm-exporter"), """[{"name": "db", "version": "0.1.0", "repository": {"name": "$name", "url": "$repoUrl"}}]""")
    // Requests under the artifacthub.io API prefix are read from the hub folder instead; the
    // finally block clears this property.
    System.setProperty("standin.download.mirror", "https://artifacthub.io/api/v1/=${folder.resolve("hub").toUri()}")
    // a download folder of its own, as the index of an earlier run is kept for hours
    System.setProperty("idea.system.path", folder.resolve("system").toString())
    try {
      Messages.queueInput("web")
      perform(project, "Kubernetes.HelmCreateChart", folder)
      val chartPath = folder.resolve("web/Chart.yaml")
      Files.writeString(chartPath, Files.readString(chartPath) + "dependencies:\n  - name: db\n    version: 0.1.0\n    repository: $repoUrl\n")
      val file = LocalFileSystem.getInstance().refreshAndFindFileByPath(chartPath.toString())!!
      val psiFile = PsiManager.getInstance(project).findFile(file)!!
      val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project)
      val urlToAlias = HelmConvertRepositoryUrlToAliasAction()
      // The lambdas look the elements up again at each use, since the conversions rewrite the
      // text; the +1 offset lands inside the value after the key.
      val repository = { psiFile.findElementAt(psiFile.text.indexOf("repository: ") + "repository: ".length + 1)!! }
      // Helm does not know the repository yet, so it has no alias and URL to alias is not offered.
      assertFalse(urlToAlias.isAvailable(project, editor, repository()))
      // The repository key's gutter offers the update once helm knows the repository.
      val repositoryKey = { psiFile.findElementAt(psiFile.text.indexOf("repository: "))!! }
      assertEquals(null, com.intellij.kubernetes.helm.HelmRepositoryAnnotator().getLineMarkerInfo(repositoryKey()))

      // The add fix takes the repository as getRemote sees the URL; the !! fails if the URL is not
      // taken as a remote repository.
      HelmAddRepositoryAction(HelmDependencyRepository.getRemote(project, repoUrl)!!).applyFix(project, psiFile, editor)
      project.application.awaitPooledTasks()
      // The new repository must be listed under the name from the hub index and the local URL.
      assertTrue(project.service<HelmIndex>().addedRepos!!.any { it.name == name && it.url == repoUrl }, console(project))
      assertTrue(com.intellij.kubernetes.helm.HelmRepositoryAnnotator().getLineMarkerInfo(repositoryKey()) != null)

      assertTrue(urlToAlias.isAvailable(project, editor, repository()))
      // The conversion edits the document, so it runs in a write command.
      WriteCommandAction.runWriteCommandAction(project) { urlToAlias.invoke(project, editor, repository()) }
      // The URL is replaced by alias: and the repository name.
      assertTrue(psiFile.text.contains("repository: alias:$name"), psiFile.text)
      val aliasToUrl = HelmConvertRepositoryAliasToUrlAction()
      assertTrue(aliasToUrl.isAvailable(project, editor, repository()))
      WriteCommandAction.runWriteCommandAction(project) { aliasToUrl.invoke(project, editor, repository()) }
      // Converting back restores the original URL.
      assertTrue(psiFile.text.contains("repository: $repoUrl"), psiFile.text)

      // Adds db 0.2.0 to the index, so the update has a new version to fetch.
      Files.writeString(folder.resolve("repo/index.yaml"), Files.readString(folder.resolve("repo/index.yaml")) + "    - {name: db, version: 0.2.0, urls: [db-0.2.0.tgz]}\n")
      val update = HelmUpdateRepositoryIntentionAction()
      assertTrue(update.isAvailable(project, editor, repository()))
      update.invoke(project, editor, repository())
      // The update runs helm in a pooled task; wait before reading the console and the index.
      project.application.awaitPooledTasks()
      assertTrue(console(project).contains("Successfully got an update from the \"$name\" chart repository"), console(project))
      // After the update the Helm index lists both versions of db, in order.
      assertEquals(listOf("0.1.0", "0.2.0"), project.service<HelmIndex>().getChartsFromRepo("db", repoUrl)?.map { it.version })
    }
    finally {
      // Both properties are cleared so they do not reach later tests in the same JVM.
      System.clearProperty("standin.download.mirror")
      System.clearProperty("idea.system.path")
    }
  }

  @Test
  fun `a resource is created from the file template of its kind`() = withProject { project, folder ->
    Messages.queueInput("web")
    // With the queued name web, the action writes web.yaml from the Pod template, using the name
    // for the metadata and for the container.
    assertTrue(perform(project, "Kubernetes.CreateResource", folder))
    assertEquals("apiVersion: v1\nkind: Pod\nmetadata:\n  name: web\nspec:\n  containers:\n    - name: web\n      image: nginx\n",
                 Files.readString(folder.resolve("web.yaml")))
  }
}
