/*
 * Lets the user pick Kubernetes contexts from a checkbox tree and registers the picked ones with
 * the project's KubernetesApiProvider, first merging them into the default kubeconfig file when
 * saving is on. The constructor disables and unchecks contexts whose names already exist.
 * Listeners keep disabled nodes unchecked and enable OK only while some leaf is checked.
 * DialogWrapper's init() builds the centre panel, which sets notificationsPanel, so showError
 * works from then on. doOKAction closes the dialog only on success; any failure adds an error
 * banner and leaves the dialog open.
 */
package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.execution.services.ServiceViewManager
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubeConfigEx
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesConflictingContextsFoundException
import com.intellij.kubernetes.api.mergeKubeConfigFile
import com.intellij.kubernetes.api.settings.KubeConfigPathProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.KubernetesServiceViewContributor
import com.intellij.kubernetes.view.ui.actions.contexts.ContextsTree.Companion.getLeafs
import com.intellij.kubernetes.view.ui.actions.contexts.ContextsTree.GroupNodeDescriptor
import com.intellij.kubernetes.view.ui.actions.contexts.ContextsTree.LeafNodeDescriptor
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.util.bind
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.ui.CheckboxTreeListener
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.InlineBanner
import com.intellij.ui.InlineBannerBase
import com.intellij.ui.ListFocusTraversalPolicy
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ThreeState
import com.intellij.util.ThreeState.NO
import com.intellij.util.ThreeState.UNSURE
import com.intellij.util.ThreeState.YES
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.tree.TreeModelAdapter
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import java.awt.BorderLayout.NORTH
import java.awt.BorderLayout.SOUTH
import java.awt.BorderLayout.WEST
import java.awt.Dimension
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.event.TreeModelEvent
import kotlin.coroutines.cancellation.CancellationException
import org.jetbrains.annotations.Nls

private val LOG = logger<ContextsTreeDialog>()

class ContextsTreeDialog(private val project: Project, contexts: Collection<Context>, kubeConfig: KubeConfigEx, private val shouldSaveContexts: ThreeState) : DialogWrapper(project, true) {

  private val contextsTree: ContextsTree = ContextsTree(contexts)
  // Starts true for YES and UNSURE and false for NO. Only the UNSURE banner binds a checkbox to
  // it, so the user can change it only in that case.
  private val saveContextsProperty: AtomicBooleanProperty = AtomicBooleanProperty(shouldSaveContexts != NO)
  private var saveContexts by saveContextsProperty

  // Assigned in createCenterPanel. showError stacks error banners into it below any warning
  // banner.
  private lateinit var notificationsPanel: JPanel

  init {
    // Runs first so the tree and banner components exist before the title and listeners are set.
    init()
    title = KubernetesBundle.message("group.Kubernetes.AddContexts.text")
    setOKButtonText(title)
    try {
      val existingContextNames: Set<String> = KubernetesApiProvider.getInstance(project).getExistingContexts()
        .map(Context::name)
        .toSet()
      // contexts that already exist can't be added again; a group stays enabled while any child is enabled
      TreeUtil.treeNodeTraverser(contextsTree.root).postOrderDfsTraversal()
        .forEach { treeNode ->
          val node = treeNode as CheckedTreeNode
          // Post-order visits children before their group, so a group sees its children's final
          // isEnabled. Example: a group whose two leaves both exist already gets two disabled
          // leaves, so the group is disabled too.
          val nodeObject = node.userObject
          val isEnabled = when (nodeObject) {
            is LeafNodeDescriptor -> nodeObject.context.name !in existingContextNames
            is GroupNodeDescriptor -> node.children().asSequence().any { child -> (child as CheckedTreeNode).isEnabled }
            else -> throw IllegalArgumentException("Unknown value: $nodeObject")
          }
          node.isEnabled = isEnabled
          // Checked mirrors enabled, so every context that can be added starts out selected.
          node.isChecked = isEnabled
        }
    }
    catch (e: ClassCastException) {
      // The cast failure stops the traversal, and nodes not yet visited keep their default state.
      LOG.error("Unknown node type", e)
    }
    catch (e: IllegalArgumentException) {
      LOG.error(e)
    }

    contextsTree.tree.addCheckboxTreeListener(object : CheckboxTreeListener {
      override fun nodeStateChanged(changedNode: CheckedTreeNode) {
        // If a click or a group's cascade checks a disabled node, it is set back to unchecked
        // here.
        changedNode.isChecked = changedNode.isEnabled && changedNode.isChecked
      }
    })

    contextsTree.tree.model.addTreeModelListener(object : TreeModelAdapter() {
      override fun treeNodesChanged(e: TreeModelEvent) {
        val root = contextsTree.root
        // Rechecks every leaf on each change, so OK is enabled exactly while at least one leaf is
        // checked.
        isOKActionEnabled = getLeafs(root).any(CheckedTreeNode::isChecked)
      }
    })
    // The root was checked by the traversal only if some child was enabled. That gives the state
    // before the first model event.
    isOKActionEnabled = (contextsTree.root as CheckedTreeNode).isChecked
  }

  override fun createCenterPanel(): JComponent {
    val tree = contextsTree.tree
    val searchTextField = contextsTree.installSearchField()
    val panel = panel {
      row {
        cell(searchTextField)
          .align(AlignX.FILL)
          .align(AlignY.TOP)
          .focused()
      }
      row {
        // Expanded before being placed, so every context is visible at once.
        TreeUtil.expandAll(tree)
        cell(tree)
          .align(AlignX.FILL)
          .align(AlignY.FILL)
      }.resizableRow()
      val warningMessage = KubernetesBundle.message("ContextsTreeDialog.ask.to.merge.description")
      // NO shows no banner. UNSURE shows a banner whose checkbox lets the user choose to merge.
      // YES states that the merge into the default file will happen.
      val banner = when (shouldSaveContexts) {
        NO -> null
        UNSURE -> InlineBannerWithCheckBox(messageText = warningMessage)
        YES -> {
          // No close button, so the notice about the forced merge stays visible.
          InlineBanner("${KubernetesBundle.message("ContextsTreeDialog.merge.text", KubeConfigPathProvider.getDefaultKubeConfigFilePath())}${StringUtil.repeat("<br>", 2)}${warningMessage}", EditorNotificationPanel.Status.Warning)
            .showCloseButton(false)
        }
      }
      row {
        val bannerPanel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
        banner?.let(bannerPanel::add)
        notificationsPanel = cell(bannerPanel)
          .align(AlignX.FILL)
          .align(AlignY.BOTTOM)
          .component
      }.resizableRow()
    }
    // Tab moves only between the search field and the tree, in that order.
    panel.focusTraversalPolicy = ListFocusTraversalPolicy(listOf(searchTextField, tree))
    panel.isFocusTraversalPolicyProvider = true
    panel.isFocusCycleRoot = true
    panel.preferredSize = Dimension(700, 600)
    return panel
  }

  private fun showError(@Nls messageText: String) {
    // Banners pile up across failed attempts, and pack() grows the dialog to fit them.
    notificationsPanel.add(InlineBanner(messageText, EditorNotificationPanel.Status.Error))
    pack()
  }

  override fun doOKAction() {
    try {
      // Stops OK from working when it is triggered while no leaf is checked.
      if (isOKActionEnabled.not()) return

      // Nodes whose user object is not a LeafNodeDescriptor are dropped.
      val contexts = getLeafs(contextsTree.root)
        .asSequence()
        .filter(CheckedTreeNode::isChecked)
        .map(CheckedTreeNode::getUserObject)
        .filterIsInstance<LeafNodeDescriptor>()
        .map(LeafNodeDescriptor::context)
        .toList()

      // The merge runs under a modal progress. Its result is filtered to the selected names, so
      // contexts it returns that were not picked are not added. Example: picking "a" while the
      // merge returns "a" and "b" adds only "a".
      val contextsToAdd = if (saveContexts) {
        runWithModalProgressBlocking(project, KubernetesBundle.message("ContextsTreeDialog.saving.contexts.progressTitle", KubeConfigPathProvider.getDefaultKubeConfigFilePath())) {
          val contextNamesToAdd = contexts.map(Context::name)
          mergeKubeConfigFile(project, contexts).filter {
            contextNamesToAdd.contains(it.name)
          }
        }
      }
      else contexts

      KubernetesApiProvider.getInstance(project).addContexts(contextsToAdd)
      // The Kubernetes tool window is activated only when the service view reports an id for it.
      ServiceViewManager.getInstance(project).getToolWindowId(KubernetesServiceViewContributor::class.java)
        ?.let { ToolWindowManager.getInstance(project).getToolWindow(it) }?.activate(null)
      // Reached only after the add succeeded, so failures keep the dialog open for another try.
      super.doOKAction()
    }
    catch (e: KubernetesConflictingContextsFoundException) {
      // Names the context and both kubeconfig locations that define it.
      showError(KubernetesBundle.message("ContextsTreeDialog.context.0.defined.in.multiple.kubeconfig.files.1.and.2", e.contextName, e.kubeConfigUrl, e.otherKubeConfigUrl))
    }
    catch (e: Throwable) {
      // Cancelling the progress is rethrown so it is not shown as an error.
      if (e is CancellationException) throw e
      showError(e.message ?: "Unknown error")
      LOG.error(e)
    }
  }

  // Warning banner for the UNSURE case. Its checkbox toggles saveContexts.
  inner class InlineBannerWithCheckBox(
    gap: Int = JBUI.scale(8),
    messageText: String
  ) : InlineBannerBase(EditorNotificationPanel.Status.Warning, gap, messageText) {
    init {
      layout = BorderLayout(gap, gap)
      val checkBox = JBCheckBox(KubernetesBundle.message("ContextsTreeDialog.ask.to.merge.text", KubeConfigPathProvider.getDefaultKubeConfigFilePath())).apply {
        // Two-way binding: ticking the box changes saveContexts, which doOKAction reads.
        bind(saveContextsProperty)
        background = this@InlineBannerWithCheckBox.background
        isOpaque = this@InlineBannerWithCheckBox.isOpaque
      }
      // The checkbox sits in the icon panel on the west side, and the message goes below in the
      // south.
      iconPanel.add(checkBox, NORTH)
      add(iconPanel, WEST)
      centerPanel.add(message)
      add(centerPanel, SOUTH)
    }
  }
}
