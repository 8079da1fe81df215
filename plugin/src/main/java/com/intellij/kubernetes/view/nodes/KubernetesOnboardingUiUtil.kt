/*
 * Builds the Kubernetes onboarding panel for the services view. The landing screen has a centered
 * title, one disclosure button per feature, a link to all features and two call-to-action buttons.
 * Behind it is a card deck with one media-plus-description page per feature. A shared UiState
 * (detail flag and index) is written by the controller and the click handlers. doUpdateVisibility
 * reads it to show either the landing widgets or the header and cards, then swaps the outer
 * container's content cell between a centering scroll pane and the bare panel. Each feature page
 * picks a MediaSize tier from its viewport on every resize, and ResponsiveDetailLayout uses that
 * tier to place media and text side by side or stacked.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.DataManager
import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.ui.ClientProperty
import com.intellij.ui.JBColor
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.DisclosureButton
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.components.panels.VerticalBox
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.WrapLayout

import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.LayoutManager
import java.awt.Insets
import java.awt.RenderingHints
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.geom.RoundRectangle2D

import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.ImageIcon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.JViewport
import javax.swing.ScrollPaneConstants

import kotlin.math.max

import kotlinx.coroutines.launch

/**
 * This is the default insets for gbc, so cells get no padding unless a caller asks for some.
 */
private val NoInsets: JBInsets = JBUI.emptyInsets()

/**
 * The defaults describe a 1×1 cell with no weight, no fill and centered anchoring. Callers
 * override only what differs.
 */
private fun gbc(
    x: Int, y: Int, weightx: Double = 0.0, weighty: Double = 0.0, fill: Int = GridBagConstraints.NONE,
    anchor: Int = GridBagConstraints.CENTER, insets: Insets = NoInsets, gridWidth: Int = 1, gridHeight: Int = 1
) = GridBagConstraints().apply {
    this.gridx = x
    this.gridy = y
    this.weightx = weightx
    this.weighty = weighty
    this.fill = fill
    this.anchor = anchor
    this.insets = insets
    this.gridwidth = gridWidth
    this.gridheight = gridHeight
}

object KubernetesOnboardingUiUtil {

  /**
   * The order of this list is the card order. Each feature's index becomes its card name
   * "page<idx>" and drives the next-feature wrap-around. Only the third feature sets
   * firstWordLinkUrl.
   */
  private val ONBOARDING_FEATURES: List<OnboardingFeature> = listOf(
      OnboardingFeature(
          "kubernetes.onboarding.feature.logs",
          "kubernetes.onboarding.feature.title.logs",
          "kubernetes.onboarding.initial.screen.feature.title.logs",
          "https://www.jetbrains.com/help/idea/kubernetes.html#view-logs",
          "/onboarding/logs.gif",
          KubernetesIcons.BlankStateShowLogs,
          fusFeatureId = "logs"
        ),
      OnboardingFeature(
          "kubernetes.onboarding.feature.forward.ports",
          "kubernetes.onboarding.feature.title.forward.ports",
          "kubernetes.onboarding.initial.screen.feature.title.forward.ports",
          "https://www.jetbrains.com/help/idea/kubernetes.html#forward-ports",
          "/onboarding/forward_ports.gif",
          KubernetesIcons.BlankStateForwardPorts,
          fusFeatureId = "forward-ports"
        ),
      OnboardingFeature(
          "kubernetes.onboarding.feature.telepresence",
          "kubernetes.onboarding.feature.title.telepresence",
          "kubernetes.onboarding.initial.screen.feature.title.telepresence",
          "https://www.jetbrains.com/help/idea/debugging-in-kubernetes.html#telepresence",
          "/onboarding/telepresence.gif",
          KubernetesIcons.BlankStateDebug,
          firstWordLinkUrl = "https://telepresence.io/docs/quick-start",
          fusFeatureId = "telepresence"
        )
    )

  /** Media sizes for the onboarding feature pages; VERTICAL is used when media and text are stacked. */
  enum class MediaSize(val width: Int, val height: Int) {
    // The tiers are listed widest first, and computeLayoutMode and nextSmallerHorizontalSize step
    // down in this order. VERTICAL has the same size as SMALL but marks the stacked arrangement.
    LARGE_533(533, 300),
    LARGE_462(462, 260),
    MEDIUM(356, 200),
    SMALL(320, 180),
    VERTICAL(320, 180);

    // JBUI.size scales the logical pixels for the current UI scale. At 2x, MEDIUM becomes 712×400.
    fun dim(): Dimension = JBUI.size(width, height)
  }

  /** Holds a mutable layout mode reference shared across onboarding components. */
  class MutableLayoutMode(initial: MediaSize) {
    /**
     * One instance exists per feature page. It is shared by the media component, the right column
     * and the layout. updateOrientation writes it, and their size methods read it on each layout
     * pass.
     */
    var value: MediaSize = initial
  }

  /**
   * The side width is the icon's preferred width plus an 8 px scaled gap. With a 32 px icon at
   * scale 1, that is 40. The same width is reused for the fillers in rows 1–3, so content under
   * the title stays centered on the same axis.
   */
  private fun createOnboardingTitleSection(): Pair<JPanel, Int> {
    val titleText = KubernetesBundle.message("kubernetes.onboarding.title")
    val titleTextLabel = JBLabel(titleText).apply {
      font = JBFont.h2()
    }
    val titleIconLabel = JBLabel(KubernetesIcons.BlankStateKubernetesLogo)
    val titleGap = JBUI.scale(8)
    val sideMinWidth = titleIconLabel.preferredSize.width + titleGap
    val title = createTitlePanel(
      titleTextLabel,
      titleIconLabel,
      sideMinWidth
    )
    return Pair(title, sideMinWidth)
  }

  private fun createOnboardingFeatureColumn(
    project: Project,
    features: List<OnboardingFeature>,
    state: UiState,
    controller: OnboardingUiController,
    callbacks: OnboardingCallbacks
  ): Pair<JComponent, ActionLink> {
    val featuresColumn = VerticalBox().apply {
      alignmentX = Component.CENTER_ALIGNMENT
    }

    // The order matters here. The detail flag is set before updateVisibility, so the landing
    // widgets are hidden and the card deck is shown on the selected page. An index outside the
    // list skips logging but still navigates.
    val featureButtons = createFeatureDisclosureButtons(features) { idx ->
      features.getOrNull(idx)?.let {
        KubernetesUsageTriggerCollector.ONBOARDING_FEATURE_INTERACTION_EVENT.log(
          project, it.fusFeatureId, "open"
        )
      }
      state.detail = true
      controller.showPage(idx)
      callbacks.updateVisibility()
    }
    featureButtons.forEach { btn ->
      btn.alignmentX = Component.CENTER_ALIGNMENT
      btn.border = JBUI.Borders.empty(3, 0)
      featuresColumn.add(btn)
    }
    // The column's minimum width is the widest button's preferred width, or 0 when there are no
    // buttons. Each button's minimum width is pinned to its preferred width, so shrinking the
    // window does not squeeze button text.
    val minFeaturesWidth = featureButtons.maxOfOrNull { it.preferredSize.width } ?: 0
    featuresColumn.minimumSize = Dimension(minFeaturesWidth, 0)
    featureButtons.forEach { btn ->
      btn.minimumSize = Dimension(btn.preferredSize.width, btn.minimumSize.height)
    }

    // This link logs the interaction and then opens the general Kubernetes help page in the
    // browser.
    val discoverAllFeaturesLink = ActionLink(
      KubernetesBundle.message("kubernetes.onboarding.discoverAllFeatures")
    ) {
      KubernetesUsageTriggerCollector.ONBOARDING_INTERACTION_EVENT.log(
        project, "onboarding.discover-all-features"
      )
      BrowserUtil.browse("https://www.jetbrains.com/help/idea/kubernetes.html")
    }.apply {
      setExternalLinkIcon()
      alignmentX = Component.CENTER_ALIGNMENT
      border = JBUI.Borders.empty(6, 0)
    }

    return Pair(featuresColumn, discoverAllFeaturesLink)
  }

  /** Primary and secondary CTA buttons: add cluster opens the add-contexts popup, create resource launches resource creation. */
  private fun createCtaButtons(
    project: Project,
    parentForDataContext: JComponent,
    buttonClickPlaceFusId: String
  ): JPanel {
    // Both buttons sit in one row with an 8 px gap.
    return JPanel(HorizontalLayout(8)).apply {
      border = JBUI.Borders.empty(8, 0)
      val button = JButton(KubernetesBundle.message("kubernetes.onboarding.addCluster"))
      button.apply {
        putClientProperty("JButton.buttonType", "default")
        foreground = JBUI.CurrentTheme.Button.defaultButtonForeground()
        putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, true)
        // Buttons start non-focusable with no focus ring. The change listener turns both on only
        // while the button is pressed and armed, and pulls focus then, so the ring appears only
        // during a press.
        isFocusPainted = false
        isFocusable = false
        model.addChangeListener {
          val pressed = model.isPressed && model.isArmed
          isFocusPainted = pressed
          isFocusable = pressed
          if (pressed && !hasFocus()) {
            requestFocusInWindow()
          }
        }
      }.addActionListener {
        KubernetesUsageTriggerCollector.ONBOARDING_BUTTONS_INTERACTION_EVENT.log(
          project, "add-cluster", buttonClickPlaceFusId
        )
        // The action is looked up by id. If it is missing or not an ActionGroup, the click is
        // logged but nothing opens.
        val actionForPopup = ActionManager.getInstance().getAction("Kubernetes.AddContexts")
        val group = actionForPopup as? ActionGroup
          ?: return@addActionListener
        // The data context comes from parentForDataContext, so the popup's actions see the data
        // available at the onboarding panel. The title is empty, and speed search is enabled.
        val popup = JBPopupFactory.getInstance().createActionGroupPopup(
          "",
          group,
          DataManager.getInstance().getDataContext(parentForDataContext),
          JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
          false,
          ActionPlaces.getPopupPlace(null)
        )
        popup.showUnderneathOf(button)
      }
      add(button)
      val button1 = JButton(KubernetesBundle.message("kubernetes.onboarding.createResource"))
      // On macOS the secondary button is given the text button type, so it renders without a
      // button frame.
      if (SystemInfoRt.isMac) {
        button1.putClientProperty("JButton.buttonType", "text")
      }
      button1.apply {
        isFocusPainted = false
        isFocusable = false
        model.addChangeListener {
          val pressed = model.isPressed && model.isArmed
          isFocusPainted = pressed
          isFocusable = pressed
          if (pressed && !hasFocus()) {
            requestFocusInWindow()
          }
        }
      }.addActionListener {
        KubernetesUsageTriggerCollector.ONBOARDING_BUTTONS_INTERACTION_EVENT.log(
          project, "create-resource", buttonClickPlaceFusId
        )
        val service = project.service<KubernetesCreateResource>()
        // The creation runs in the service's own coroutine scope, so it continues after the click
        // handler returns.
        service.coroutineScope.launch {
          project.service<KubernetesCreateResource>().createResource()
        }
      }
      add(button1)
    }
  }

  // -- UI state

  /**
   * Data for a single onboarding feature (text + media).
   */
  data class OnboardingFeature(
    val descriptionMessageKey: String,
    val featureScreenTitleMessageKey: String,
    val initialScreenTitleMessageKey: String,
    val learnMoreUrl: String,
    val mediaPath: String,
    val icon: Icon?,
    /** Optional URL: when set, the first word of the description is rendered as a link. */
    val firstWordLinkUrl: String? = null,
    val fusFeatureId: String
  )

  /**
   * detail = false means the landing screen is shown. index is the card currently selected.
   */
  private data class UiState(var mode: MediaSize, var detail: Boolean, var index: Int)

  /** Invoked after the showPage() method, to update various widget's visibility states */
  private class OnboardingCallbacks {
    /**
     * This starts as a no-op and is replaced in createOnboardingContentComponent once every widget
     * exists. Clicks that arrived before that would change state without refreshing visibility.
     */
    var updateVisibility: () -> Unit = {}
  }

  /**
   * Explicit UI controller for landing and per-feature pages.
   * The rest of the panel (title/header/buttons) lives in the frame layout.
   */
  private class OnboardingUiController(
    val state: UiState,
    val content: JPanel,
    val features: List<OnboardingFeature>
  ) {
    fun showPage(idx: Int) {
      // Any integer wraps into range. With 3 features, 3 becomes 0 and -1 becomes ((-1 % 3) + 3) %
      // 3 = 2, so "next" on the last page returns to the first.
      state.index = ((idx % features.size) + features.size) % features.size
      (content.layout as CardLayout).show(content, "page${state.index}")
    }

    /**
     * This only resets the state and the card. Callers must call updateVisibility afterwards so
     * the landing widgets reappear.
     */
    fun showLanding() {
      state.detail = false
      state.index = 0
      (content.layout as CardLayout).first(content)
    }
  }

  // -- Landing content

  /**
   * Builds the onboarding landing content and returns the full "content frame".
   * The frame contains header + card content (landing or per-feature page) depending on state.
   */
  fun createOnboardingContentComponent(project: Project): JComponent {
    val lc = LayoutConstants()
    val panel = object : JPanel() {
      init {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        isOpaque = false
      }
    }
    val features = ONBOARDING_FEATURES
    // The panel starts on the landing screen with index 0. mode begins as MEDIUM.
    val state = UiState(MediaSize.MEDIUM, false, 0)
    // The card deck holds one page per feature, named "page<idx>". It is visible only in detail
    // mode.
    val content = JPanel(CardLayout()).apply {
      border = JBUI.Borders.empty(20, 12, 12, 12)
    }
    // 1) UI controller (pure navigation),
    val controller = OnboardingUiController(state, content, features)
    // 2) UI callbacks
    val callbacks = OnboardingCallbacks()
    // 3) Title section
    val (title, sideMinWidth) = createOnboardingTitleSection()
    title.alignmentX = Component.CENTER_ALIGNMENT
    // The glue here and the glue added after content split the spare vertical space, which keeps
    // the title block vertically centered.
    panel.add(Box.createVerticalGlue())
    panel.add(title)
    // 4) CTA buttons
    val buttonsRow = createCtaButtons(project, panel, "landing")
    // 5) Feature pages
    features.forEachIndexed { idx, feature ->
      content.add(createFeatureDetailPage(feature, idx, features, lc, controller::showPage, project), "page$idx")
    }
    // 6) Header row
    val headerRow = createHeaderRow(
      onBackClicked = {
        features.getOrNull(state.index)?.let {
          KubernetesUsageTriggerCollector.ONBOARDING_FEATURE_INTERACTION_EVENT.log(
            project, it.fusFeatureId, "back"
          )
        }
        controller.showLanding()
        callbacks.updateVisibility()
      },
      onCloseClicked = {
        features.getOrNull(state.index)?.let {
          KubernetesUsageTriggerCollector.ONBOARDING_FEATURE_INTERACTION_EVENT.log(
            project, it.fusFeatureId, "close"
          )
        }
        controller.showLanding()
        callbacks.updateVisibility()
      }
    )
    // 7) Outer grid rows 1–3 (fillers + center): Discover features (row 1) > Discover all (row 2) > CTAs (row 3)
    val (featuresColumn, discoverAllFeaturesLink) = createOnboardingFeatureColumn(
      project, features, state, controller, callbacks
    )
    // The features column, the link and the buttons go into rows 1–3 of the title's own GridBag.
    // Column 1 of each row shares its x position with the title text, and the side fillers keep
    // that column centered.
    addTitleGridRows(title, sideMinWidth, featuresColumn, discoverAllFeaturesLink, buttonsRow)
    // 8) Visibility callback + initial landing page
    var applyContainerPosition: () -> Unit = {}
    callbacks.updateVisibility = {
      doUpdateVisibility(
        state, title, buttonsRow, featuresColumn, discoverAllFeaturesLink,
        content, headerRow, applyContainerPosition
      )
    }
    // 9) Build panel layout
    content.alignmentX = Component.CENTER_ALIGNMENT
    panel.add(content)
    panel.add(Box.createVerticalGlue())
    // This selects the first card. While detail is false the card deck stays hidden, so this only
    // prepares the deck.
    controller.showPage(0)
    callbacks.updateVisibility()
    // 10) Landing scroll pane (empty scroll pane with centering + per-page scroll)
    val landingScrollPane = createEmptyScrollPaneWithCenteringView(panel)
    val container = JPanel(GridBagLayout())
    // Row 0 holds the header, which gets no vertical weight. Row 1 holds the swappable content,
    // which takes all extra space.
    addGridCell(container, headerRow, 0, 0, weightY = 0.0, fill = GridBagConstraints.HORIZONTAL)
    val contentGbc = gbc(0, 1, weightx = 1.0, weighty = 1.0, fill = GridBagConstraints.BOTH)
    container.add(landingScrollPane, contentGbc)
    // In landing mode, row 1 shows the scroll pane with the panel as its view. In detail mode, the
    // panel sits directly in row 1. Swing gives a component only one parent, so adding the panel
    // to the container takes it out of the viewport. That is why it is put back with
    // setViewportView when returning to the landing screen.
    applyContainerPosition = {
      val showLanding = !state.detail
      val wantComp: Component = if (showLanding) landingScrollPane else panel
      if (container.componentCount > 1 && container.getComponent(1) !== wantComp) {
        container.remove(1)
        if (showLanding) {
          landingScrollPane.setViewportView(panel)
        }
        container.add(wantComp, contentGbc)
      }
      // Update constraints on the current content component
      val cons = gbc(0, 1, weightx = 1.0, weighty = 1.0, fill = GridBagConstraints.BOTH)
      val contentComp: Component = if (showLanding) landingScrollPane else panel
      (container.layout as GridBagLayout).setConstraints(contentComp, cons)
      container.revalidate()
      container.repaint()
    }
    // This is the first call with the real body. Since detail is false, the scroll pane stays in
    // row 1.
    applyContainerPosition()
    // Mark the container as the action holder for the services view
    ClientProperty.put(container, ServiceViewDescriptor.ACTION_HOLDER_KEY, true)
    return container
  }

  // -- Title / CTA helper builders (decomposition)

  private fun createTitlePanel(
    titleTextLabel: JBLabel,
    titleIconLabel: JBLabel,
    sideMinWidth: Int
  ): JPanel = JPanel(GridBagLayout()).apply {
    // Both sides of the title get weightx 1.0, so the text in column 1 stays centered. The icon is
    // right-aligned in the left cell, so it hugs the text.
    isOpaque = false
    border = JBUI.Borders.empty(12, 12, 8, 12)
    alignmentX = Component.CENTER_ALIGNMENT
    // Layout: [icon + right-aligned text] [fixed gap] [mirror spacer]
    val layout = (FlowLayout(FlowLayout.RIGHT, 0, 0))
    val leftPanel = object : JPanel(layout) {
      // The left cell's minimum matches the mirror spacer's minimum width, so both sides stay equal
      // and the text stays centered.
      override fun getMinimumSize(): Dimension = Dimension(sideMinWidth, 0)
    }
    leftPanel.add(titleIconLabel)
    // The EAST anchor plus the right-aligned FlowLayout pushes the icon against the title text.
    add(leftPanel, gbc(0, 0, weightx = 1.0, fill = GridBagConstraints.HORIZONTAL, anchor = GridBagConstraints.EAST))
    add(titleTextLabel, gbc(1, 0))
    val rightSpacer = object : JPanel() {
      init {
        isOpaque = false
      }

      // The spacer mirrors the left cell's width and takes the text's minimum height, so the row
      // never collapses below the text.
      override fun getMinimumSize(): Dimension = Dimension(sideMinWidth, titleTextLabel.minimumSize.height)
    }
    add(
      rightSpacer,
      gbc(2, 0, weightx = 1.0, fill = GridBagConstraints.HORIZONTAL, anchor = GridBagConstraints.WEST)
    )
    alignmentX = Component.CENTER_ALIGNMENT
  }

  // -- Header / Back button helpers (decomposition)

  private fun createHeaderRow(onBackClicked: () -> Unit, onCloseClicked: () -> Unit): JPanel {
    // The header is visible only in detail mode: back arrow, separator and heading on the left,
    // close link on the right.
    val headerRow = JPanel(BorderLayout()).apply { border = JBUI.Borders.empty(8, 16, 0, 16) }
    val headerLeft = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply { isOpaque = false }
    headerLeft.add(createBackButton(onBackClicked))
    headerLeft.add(createHeaderSeparator())
    headerLeft.add(createHeaderTitle(KubernetesBundle.message("kubernetes.onboarding.discoverFeatureTitle")))
    headerRow.add(headerLeft, BorderLayout.WEST)
    // Close and back both return to the landing screen. They differ only in the event name they
    // log.
    val closeHeader = ActionLink(KubernetesBundle.message("kubernetes.onboarding.close")) {
      onCloseClicked()
    }
    headerRow.add(closeHeader, BorderLayout.EAST)
    return headerRow
  }

  /**
   * A plain label acts as the back button. A mouse click anywhere on it runs the callback, and the
   * hand cursor signals that it is clickable.
   */
  private fun createBackButton(onClick: () -> Unit): JBLabel =
    JBLabel(AllIcons.Actions.Back).apply {
      cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
      addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent) {
          onClick()
        }
      })
      border = JBUI.Borders.emptyRight(12)
    }

  /**
   * A 1×16 scaled vertical line painted in the border color across the component's full bounds.
   */
  private fun createHeaderSeparator(): JComponent = object : JComponent() {
    override fun getPreferredSize(): Dimension = JBUI.size(1, 16)

    override fun paintComponent(g: Graphics) {
      g.color = JBColor.border()
      g.fillRect(0, 0, width, height)
    }
  }.apply { border = JBUI.Borders.empty() }

  private fun createHeaderTitle(text: String): JBLabel =
    JBLabel(text).apply {
      font = JBFont.h3()
      border = JBUI.Borders.emptyLeft(12)
    }

  /** Rendered as small disclosure buttons. */
  private fun createFeatureDisclosureButtons(
    features: List<OnboardingFeature>,
    onFeatureSelected: (Int) -> Unit
  ): List<JComponent> =
    features.mapIndexed { i, feature ->
      DisclosureButton.createSmallButton(KubernetesBundle.message(feature.initialScreenTitleMessageKey)).apply {
        // The icon is the feature's, which may be null.
        icon = feature.icon
        putClientProperty("DisclosureButton.noClipText", true)
        // Each button passes its own list index i, which the caller turns into the card to show.
        addActionListener { onFeatureSelected.invoke(i) }
      }
    }

  /** Adds the 3 content rows (features, "all features" link, CTAs) under the title. */
  private fun addTitleGridRows(
    title: JPanel,
    sideMinWidth: Int,
    featuresColumn: JComponent,
    discoverAllFeaturesLink: JComponent,
    buttonsRow: JComponent
  ) {
    // The link and button rows are indented 4 scaled px. The features row is not.
    val indentUnderIcons = JBUI.scale(4)
    addGridRow(title, 1, sideMinWidth, featuresColumn)
    addGridRow(title, 2, sideMinWidth, discoverAllFeaturesLink, indentUnderIcons)
    addGridRow(title, 3, sideMinWidth, buttonsRow, indentUnderIcons)
  }

  /** Reusable way of adding rows */
  private fun addGridRow(
    grid: JPanel,
    row: Int,
    sideMinWidth: Int,
    centerComponent: JComponent,
    insetsLeft: Int = 0
  ) {
    // Fillers with weight 1.0 on both sides share the spare width equally. The center component is
    // anchored WEST inside column 1, so rows of different widths share a left edge.
    grid.add(
      createFillerPanel(sideMinWidth),
      gbc(0, row, weightx = 1.0, fill = GridBagConstraints.HORIZONTAL, anchor = GridBagConstraints.EAST)
    )
    grid.add(centerComponent, gbc(1, row, anchor = GridBagConstraints.WEST, insets = JBUI.insetsLeft(insetsLeft)))
    grid.add(
      createFillerPanel(sideMinWidth),
      gbc(2, row, weightx = 1.0, fill = GridBagConstraints.HORIZONTAL, anchor = GridBagConstraints.WEST)
    )
  }

  /**
   * The minimum width keeps both side columns at least sideMinWidth wide, the same as the title's
   * side cells, so all rows stay aligned when the window shrinks.
   */
  private fun createFillerPanel(sideMinWidth: Int): JPanel = object : JPanel() {
    init {
      isOpaque = false
    }

    override fun getMinimumSize(): Dimension = Dimension(sideMinWidth, 0)
  }

  /**
   * Always gives weightx 1.0 and anchors to the page start. Callers choose vertical weight and
   * fill.
   */
  private fun addGridCell(
    container: JPanel,
    comp: JComponent,
    gridx: Int,
    gridy: Int,
    weightY: Double = 0.0,
    fill: Int = GridBagConstraints.HORIZONTAL
  ) {
    val constraints = GridBagConstraints().apply {
      this.gridx = gridx
      this.gridy = gridy
      weightx = 1.0
      this.weighty = weightY
      this.fill = fill
      anchor = GridBagConstraints.PAGE_START
    }
    container.add(comp, constraints)
  }

  // -- Scroll pane helpers (decomposition)

  private fun createEmptyScrollPane(view: JComponent): JBScrollPane =
    JBScrollPane(view).apply {
      border = JBUI.Borders.empty()
      isOpaque = false
      viewport.isOpaque = false
      verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
      horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
    }

  private fun createEmptyScrollPaneWithCenteringView(view: JComponent): JBScrollPane {
    // The custom viewport is installed before styling, so the transparency settings apply to it.
    val viewport = CenteringViewport().apply { this.view = view }
    return JBScrollPane().apply {
      setViewport(viewport)
      border = JBUI.Borders.empty()
      isOpaque = false
      viewport.isOpaque = false
      verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
      horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
    }
  }

  /**
   * Viewport that centers the view both vertically and horizontally when the view is smaller
   * than the viewport in that direction (standard JScrollPane doesn't center cards vertically).
   */
  private class CenteringViewport : JViewport() {
    /**
     * When the view is smaller than the viewport, it is centered. With an 800×600 viewport and a
     * 400×300 view, the view moves to (200, 150). When it is larger on an axis, the current scroll
     * offset on that axis is kept.
     */
    override fun doLayout() {
      super.doLayout()
      val view = view ?: return
      val vw = width
      val vh = height
      val cw = view.width
      val ch = view.height
      val newX = if (cw < vw) (vw - cw) / 2 else view.x
      val newY = if (ch < vh) (vh - ch) / 2 else view.y
      view.setLocation(newX, newY)
    }
  }

  /**
   * Adds 4 GridBag cells in one row:
   * - gridx=0: transparent filler
   * - gridx=1: media wrapper (top-aligned, right inset)
   * - gridx=2: right column wrapper (top-aligned)
   * - gridx=3: transparent filler
   */
  private fun addHorizontalDetailLayoutCells(container: JPanel, mediaWrapper: JComponent, rightWrapper: JComponent) {
    // gridx = 0: filler
    addGridCell(container, JPanel().apply { isOpaque = false }, 0, 0)
    // gridx = 1 and 2: media and right column at their preferred sizes
    container.add(
      mediaWrapper,
      gbc(
        1,
        0,
        anchor = GridBagConstraints.PAGE_START,
        insets = JBUI.insetsRight(16)
      )
    )
    container.add(
      rightWrapper,
      gbc(2, 0, anchor = GridBagConstraints.PAGE_START)
    )
    // gridx = 3: filler
    addGridCell(container, JPanel().apply { isOpaque = false }, 3, 0)
  }

  // -- Per-feature page builder

  /**
   * Builds a feature page: media and right column, side by side or stacked depending on the
   * available space, inside a scroll pane.
   */
  private fun createFeatureDetailPage(
    feature: OnboardingFeature,
    idx: Int,
    features: List<OnboardingFeature>,
    lc: LayoutConstants,
    onShowPage: (Int) -> Unit,
    project: Project
  ): JComponent {
    // Each page has its own mode, starting at MEDIUM until the first real resize computes a tier.
    val currentMode = MutableLayoutMode(MediaSize.MEDIUM)
    val rightColumn = createPageRightColumn(feature, idx, features, lc, currentMode, onShowPage, project)
    val media = createMediaComponent(feature.mediaPath, lc, currentMode)
    val mediaWrapper = JPanel(BorderLayout()).apply {
      isOpaque = false
      // A zero minimum lets the layout shrink the media cell without resisting.
      minimumSize = Dimension(0, 0)
      add(media, BorderLayout.CENTER)
    }
    val rightWrapper = createRightColumnWrapper(rightColumn, lc)
    var updateOrientationAction: () -> Unit = {}
    // Places media and the right column side by side in horizontal mode, stacked otherwise.
    val layout = ResponsiveDetailLayout(
      lc = lc,
      getHorizontal = { currentMode.value != MediaSize.VERTICAL }
    )
    // The order of the children matters: ResponsiveDetailLayout treats child 0 as the media and
    // child 1 as the right column.
    val container = object : JPanel(layout) {
      init {
        isOpaque = false
        add(mediaWrapper)
        add(rightWrapper)
      }
    }
    updateOrientationAction = {
      updateOrientation(container, currentMode, lc, mediaWrapper, rightWrapper)
    }
    // Both the container and the scroll viewport trigger a recompute on resize, so the tier
    // follows the window either way.
    container.addComponentListener(object : ComponentAdapter() {
      override fun componentResized(e: ComponentEvent) {
        updateOrientationAction()
      }
    })
    // At this point nothing is sized or attached, so updateOrientation returns early and the mode
    // stays MEDIUM.
    updateOrientationAction()
    val viewWrapper = object : JPanel(BorderLayout()) {
      init {
        isOpaque = false
        add(container, BorderLayout.CENTER)
      }
    }
    // updateOrientation finds the viewport by walking from the container to viewWrapper and then
    // to the viewport. The wrapper must therefore be a JPanel placed directly as the scroll pane's
    // view.
    val scrollPane = createEmptyScrollPane(viewWrapper)
    // Viewport resize triggers layout updates
    scrollPane.viewport.addComponentListener(object : ComponentAdapter() {
      override fun componentResized(e: ComponentEvent) {
        updateOrientationAction()
      }
    })
    return scrollPane
  }

  /** Right column with the feature title, next-feature link, description and CTA buttons */
  private fun createPageRightColumn(
    feature: OnboardingFeature,
    idx: Int,
    features: List<OnboardingFeature>,
    lc: LayoutConstants,
    currentMode: MutableLayoutMode,
    onShowPage: (Int) -> Unit,
    project: Project
  ): JPanel {
    val rightColumn = object : JPanel(BorderLayout()) {
      // In VERTICAL mode the column is as wide as the stacked media, 320 scaled. Otherwise it uses
      // rightPrefW. The height always comes from the BorderLayout content.
      override fun getPreferredSize(): Dimension {
        val pref = super.getPreferredSize()
        val width = if (currentMode.value == MediaSize.VERTICAL) currentMode.value.dim().width else lc.rightPrefW
        return Dimension(width, pref.height)
      }
    }.apply {
      border = JBUI.Borders.empty()
    }
    val titleRow = JPanel(BorderLayout()).apply {
      val text = KubernetesBundle.message(feature.featureScreenTitleMessageKey)
      val titleArea = JBTextArea(text).apply {
        isEditable = false
        lineWrap = true
        wrapStyleWord = true
        isOpaque = false
        font = JBFont.h2()
        border = JBUI.Borders.empty()
      }
      add(titleArea, BorderLayout.CENTER)
      // The next link wraps around. With 3 features, page 2 names feature 0, and onShowPage(3) is
      // reduced to 0 by showPage.
      val nextFeature = features[(idx + 1) % features.size]
      val nextTitle = KubernetesBundle.message(nextFeature.featureScreenTitleMessageKey)
      val nextLink = ActionLink(KubernetesBundle.message("kubernetes.onboarding.nextFeature", nextTitle)) {
        onShowPage(idx + 1)
      }
      add(nextLink, BorderLayout.EAST)
      alignmentX = Component.LEFT_ALIGNMENT
    }
    rightColumn.add(titleRow, BorderLayout.NORTH)
    rightColumn.add(createDescriptionFlow(feature, lc.rightPrefW), BorderLayout.CENTER)
    val bottomPanel = JPanel(BorderLayout()).apply {
      isOpaque = false
      border = JBUI.Borders.empty(4, 0, 8, 0)
      add(JSeparator(), BorderLayout.NORTH)
      val bottomInner = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        isOpaque = false
      }
      val exploreLabel = JBLabel(KubernetesBundle.message("kubernetes.onboarding.exploreNow")).apply {
        font = JBFont.h4()
        border = JBUI.Borders.empty(8, 0, 2, 0)
        alignmentX = Component.LEFT_ALIGNMENT
      }
      bottomInner.add(exploreLabel)
      // The call-to-action buttons take their data context from this bottom panel and log their
      // place as "feature", not "landing".
      val ctas = createCtaButtons(project, this, "feature")
      ctas.alignmentX = Component.LEFT_ALIGNMENT
      ctas.border = JBUI.Borders.emptyTop(4)
      bottomInner.add(ctas)
      add(bottomInner, BorderLayout.CENTER)
    }
    rightColumn.add(bottomPanel, BorderLayout.SOUTH)
    return rightColumn
  }

  private fun addDescriptionParagraphToFlow(
    flow: JPanel,
    paragraph: String,
    isFirstParagraph: Boolean,
    firstWordLinkUrl: String?,
    fusFeatureId: String,
    labelFont: Font,
    labelFg: Color
  ) {
    // Words are split on whitespace runs, and each becomes its own label with a trailing space, so
    // the WrapLayout can break lines between words.
    val words = paragraph.split("\\s+".toRegex())
    words.forEachIndexed { wIdx, word ->
      val useFirstWordLink = firstWordLinkUrl != null && isFirstParagraph && wIdx == 0
      if (useFirstWordLink) {
        val link = ActionLink(word) {
          KubernetesUsageTriggerCollector.ONBOARDING_FEATURE_INTERACTION_EVENT.log(fusFeatureId, "first-word-link")
          // The non-null assertion holds because useFirstWordLink already checked the URL.
          BrowserUtil.browse(firstWordLinkUrl!!)
        }.apply {
          setExternalLinkIcon()
          font = labelFont
          alignmentX = Component.LEFT_ALIGNMENT
          border = JBUI.Borders.empty()
        }
        flow.add(link)
        val space = JBLabel(" ").apply {
          isOpaque = false
          border = JBUI.Borders.empty()
        }
        flow.add(space)
      } else {
        val part = JBLabel("$word ").apply {
          font = labelFont
          foreground = labelFg
          isOpaque = false
          border = JBUI.Borders.empty()
        }
        flow.add(part)
      }
    }
  }

  private fun createDescriptionFlow(feature: OnboardingFeature, rightPrefW: Int): JComponent {
    val descText = KubernetesBundle.message(feature.descriptionMessageKey)
    val learnMoreText = KubernetesBundle.message("kubernetes.onboarding.learnMore")
    val learnMoreUrl = feature.learnMoreUrl
    return object : JPanel(WrapLayout(FlowLayout.LEFT, 0, 0)) {
      override fun getPreferredSize(): Dimension {
        val pref = super.getPreferredSize()
        // The preferred width is capped at rightPrefW, so the WrapLayout wraps inside the column
        // instead of asking for one long line. A natural width of 900 with rightPrefW 300 yields
        // 300.
        return Dimension(minOf(pref.width, rightPrefW), pref.height)
      }
    }.apply {
      isOpaque = false
      border = JBUI.Borders.emptyTop(8)
      alignmentX = Component.LEFT_ALIGNMENT
      val labelFont = JBFont.label()
      val labelFg = JBColor.foreground()
      // Description: one label per word so the flow wraps by width
      val paragraphs = descText.split('\n')
      paragraphs.forEachIndexed { pIdx, paragraph ->
        if (paragraph.isNotEmpty()) {
          addDescriptionParagraphToFlow(
            this, paragraph, isFirstParagraph = pIdx == 0, feature.firstWordLinkUrl, feature.fusFeatureId,
            labelFont, labelFg
          )
        }
        if (pIdx < paragraphs.lastIndex) {
          // A zero-height area wider than any row cannot share a line, so it forces the following
          // words onto a new row, acting as a line break.
          add(Box.createRigidArea(Dimension(Int.MAX_VALUE, 0)))
        }
      }
      // "Learn more" link at the end of the description
      val learnMore = ActionLink(learnMoreText) {
        KubernetesUsageTriggerCollector.ONBOARDING_FEATURE_INTERACTION_EVENT.log(
          feature.fusFeatureId, "learn-more-link"
        )
        BrowserUtil.browse(learnMoreUrl)
      }.apply {
        setExternalLinkIcon()
        font = labelFont
        alignmentX = Component.LEFT_ALIGNMENT
        border = JBUI.Borders.empty()
      }
      add(learnMore)
      // A minimum width of 160 scaled stops the description from collapsing to a single word per
      // line.
      minimumSize = Dimension(JBUI.scale(160), 0)
    }
  }

  private fun createRightColumnWrapper(rightColumn: JPanel, lc: LayoutConstants): JPanel =
    // Use BorderLayout + the component's getMaximumSize to keep the wrapper at a fixed size.
    object : JPanel(BorderLayout()) {
      init {
        isOpaque = false
        add(rightColumn, BorderLayout.CENTER)
      }

      // The maximum equals the preferred size, so layouts that honor maximums cannot stretch the
      // wrapper beyond the right column's preferred size.
      override fun getMaximumSize(): Dimension = preferredSize
    }

  private fun createMediaComponent(mediaPath: String, lc: LayoutConstants, currentMode: MutableLayoutMode): JComponent {
    val arc = JBUI.scale(12).toFloat()
    // The GIF is loaded from the classpath. A missing resource or any load error yields null, and
    // then the component paints nothing but still reserves its mode size.
    val mediaImageIcon: ImageIcon? = try {
      KubernetesOnboardingUiUtil::class.java.getResource(mediaPath)?.let { url -> ImageIcon(url) }
    } catch (e: Throwable) {
      null
    }

    return object : JComponent() {
      /**
       * The preferred size follows the page's current tier, so a mode change resizes the media on
       * the next revalidate.
       */
      override fun getPreferredSize(): Dimension = currentMode.value.dim()

      override fun paintComponent(g: Graphics) {
        val image = mediaImageIcon?.image ?: return
        val g2 = g.create() as Graphics2D
        try {
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
          // The image is clipped to a rectangle with rounded corners of 12 scaled px and stretched
          // to the full bounds. Passing this as the observer lets the component repaint as image
          // frames arrive.
          g2.clip(RoundRectangle2D.Float(0f, 0f, width.toFloat(), height.toFloat(), arc, arc))
          g2.drawImage(image, 0, 0, width, height, this)
        }
        finally {
          g2.dispose()
        }
      }
    }.apply { isOpaque = false }
  }

  private fun doUpdateVisibility(
    state: UiState,
    title: JPanel,
    buttonsRow: JPanel,
    featuresColumn: JComponent,
    discoverAllFeaturesLink: ActionLink,
    content: JPanel,
    headerRow: JPanel,
    applyContainerPosition: () -> Unit
  ) {
    // The landing widgets and the detail widgets are set to exact complements. Afterwards the
    // container's content cell is swapped to match.
    val showLanding = !state.detail
    title.isVisible = showLanding
    buttonsRow.isVisible = showLanding
    featuresColumn.isVisible = showLanding
    discoverAllFeaturesLink.isVisible = showLanding
    content.isVisible = !showLanding
    headerRow.isVisible = !showLanding
    applyContainerPosition.invoke()
  }

  /**
   * Example, with colGap 16, rightPrefW 300 and innerW 1000 at scale 1: effectiveW is 976, which
   * passes 533+16+300 = 849, so LARGE_533 is picked. If innerH is 250, the loop skips LARGE_533
   * (300) and LARGE_462 (260) and settles on MEDIUM (200).
   */
  internal fun computeLayoutMode(innerW: Int, innerH: Int, lc: LayoutConstants): MediaSize {
    val margin = JBUI.scale(24)
    val effectiveW = (innerW - margin).coerceAtLeast(0)
    val minWidthForLarge533 = MediaSize.LARGE_533.dim().width + lc.colGap + lc.rightPrefW
    val minWidthForLarge462 = MediaSize.LARGE_462.dim().width + lc.colGap + lc.rightPrefW
    val minWidthForMedium = MediaSize.MEDIUM.dim().width + lc.colGap + lc.rightPrefW
    // SMALL is measured against rightMinW instead of rightPrefW, so it is the last side-by-side
    // option for narrow windows before falling to VERTICAL.
    val minWidthForSmall = MediaSize.SMALL.dim().width + lc.colGap + lc.rightMinW

    // Go widest first; if vertical space doesn't fit that tier, step down.
    // E.g. large-533 needs height ≥ LARGE_533.height; without fallback, wide+short wrongly → VERTICAL.
    var size = when {
      effectiveW >= minWidthForLarge533 -> MediaSize.LARGE_533
      effectiveW >= minWidthForLarge462 -> MediaSize.LARGE_462
      effectiveW >= minWidthForMedium -> MediaSize.MEDIUM
      effectiveW >= minWidthForSmall -> MediaSize.SMALL
      else -> MediaSize.VERTICAL
    }
    // The height check only steps down through the horizontal tiers. Once SMALL has no smaller
    // tier, the loop stops, so a short window keeps SMALL and never becomes VERTICAL here.
    while (size != MediaSize.VERTICAL && innerH < size.dim().height) {
      size = nextSmallerHorizontalSize(size) ?: break
    }
    return size
  }

  /** Next narrower horizontal tier, or null if none (e.g. [MediaSize.SMALL] or non-horizontal). */
  internal fun nextSmallerHorizontalSize(size: MediaSize): MediaSize? = when (size) {
    MediaSize.LARGE_533 -> MediaSize.LARGE_462
    MediaSize.LARGE_462 -> MediaSize.MEDIUM
    MediaSize.MEDIUM -> MediaSize.SMALL
    MediaSize.SMALL, MediaSize.VERTICAL -> null
  }

  private fun updateOrientation(
    container: JPanel,
    currentMode: MutableLayoutMode,
    lc: LayoutConstants,
    mediaWrapper: JPanel,
    rightWrapper: JPanel
  ) {
    // The chain of parents is container, then the viewWrapper panel, then the scroll pane's
    // viewport. Any other nesting leaves viewport null and falls back to the container's own inner
    // size.
    val insets = container.insets
    val parent = container.parent
    val panel1 = parent as? JPanel
    val container2 = panel1?.parent
    val viewport = container2 as? JViewport
    val containerW = container.width - insets.left - insets.right
    val containerH = container.height - insets.top - insets.bottom
    // Prefer scroll viewport's visible size so we only step down horizontal tiers when
    // height truly doesn't fit (e.g. small/short windows), not because the frame is large.
    val extent = viewport?.extentSize
    val innerW = extent?.width?.takeIf { it > 0 }
        ?: viewport?.width?.takeIf { it > 0 }
        ?: containerW
    val innerH = extent?.height?.takeIf { it > 0 }
        ?: viewport?.height?.takeIf { it > 0 }
        ?: containerH
    // An unsized container or viewport leaves the current tier unchanged rather than computing one
    // from zero.
    if (innerW < 1 || innerH < 1) return
    currentMode.value = computeLayoutMode(innerW, innerH, lc)
    // The wrappers are invalidated along with the container, so their cached preferred sizes are
    // dropped and the new tier's sizes are picked up.
    container.invalidate()
    mediaWrapper.invalidate()
    rightWrapper.invalidate()
    container.revalidate()
    container.repaint()
  }

  /** Lays out media and right column side by side (horizontal) or stacked (vertical). */
  class ResponsiveDetailLayout(
    private val lc: LayoutConstants,
    private val getHorizontal: () -> Boolean
  ) : LayoutManager {
    /**
     * In stacked mode, 12 scaled px separate the media from the text.
     */
    private val verticalGap = JBUI.scale(12)

    /**
     * Components are identified by their index, so these registration hooks have nothing to track.
     */
    override fun addLayoutComponent(name: String?, comp: Component?) {}
    override fun removeLayoutComponent(comp: Component?) {}

    /**
     * For media 356×200 and right 300×250 with colGap 16, horizontal mode gives 672×250. Stacked
     * mode gives 356×462, which is 200 + 12 + 250.
     */
    override fun preferredLayoutSize(parent: Container): Dimension {
      // With fewer than two children the size is zero, and layoutContainer also does nothing.
      if (parent.componentCount < 2) return Dimension(0, 0)
      val media = parent.getComponent(0)
      val right = parent.getComponent(1)
      val mediaPref = media.preferredSize
      val rightPref = right.preferredSize
      return if (getHorizontal()) {
        Dimension(
          mediaPref.width + lc.colGap + rightPref.width,
          max(mediaPref.height, rightPref.height)
        )
      } else {
        Dimension(
          max(mediaPref.width, rightPref.width),
          mediaPref.height + verticalGap + rightPref.height
        )
      }
    }

    override fun minimumLayoutSize(parent: Container): Dimension {
      if (parent.componentCount < 2) return Dimension(0, 0)
      val media = parent.getComponent(0)
      val right = parent.getComponent(1)
      val mediaMin = media.minimumSize
      val rightMin = right.minimumSize
      return if (getHorizontal()) {
        Dimension(
          mediaMin.width + lc.colGap + rightMin.width,
          max(mediaMin.height, rightMin.height)
        )
      } else {
        Dimension(
          max(mediaMin.width, rightMin.width),
          mediaMin.height + verticalGap + rightMin.height
        )
      }
    }

    /**
     * In horizontal mode, a width of 800 and totalW 672 give startX 64. The right column's height
     * is additionally capped at rightMaxH, and both heights are cut to what fits below startY.
     */
    override fun layoutContainer(parent: Container) {
      if (parent.componentCount < 2) return
      val w = parent.width
      val h = parent.height
      val media = parent.getComponent(0) as JComponent
      val right = parent.getComponent(1) as JComponent
      val mediaPref = media.preferredSize
      val rightPref = right.preferredSize
      if (getHorizontal()) {
        val totalW = mediaPref.width + lc.colGap + rightPref.width
        // Center horizontally; when container is narrower than content (e.g. small window) keep x=0
        // so the layout doesn't get a negative gap (avoids scroll on X axis).
        val startX = ((w - totalW) / 2).coerceAtLeast(0)
        val contentH = max(mediaPref.height, rightPref.height)
        val startY = ((h - contentH) / 2).coerceAtLeast(0)
        // Clamp heights so components never extend past the visible area.
        val mediaH = contentH.coerceAtMost(h - startY)
        val rightH = minOf(contentH, lc.rightMaxH).coerceAtMost(h - startY)
        media.setBounds(startX, startY, mediaPref.width, mediaH)
        right.setBounds(startX + mediaPref.width + lc.colGap, startY, rightPref.width, rightH)
      } else {
        // In stacked mode, the block is centered vertically and each part horizontally. The right
        // column gets whatever height remains below the media, down to 0.
        val totalContentH = mediaPref.height + verticalGap + rightPref.height
        val startY = ((h - totalContentH) / 2).coerceAtLeast(0)
        // Clamp width/height so we never place a component past the visible area (avoids scroll on X).
        val mediaW = mediaPref.width.coerceAtMost(w)
        val mediaH = mediaPref.height.coerceAtMost(h - startY)
        val mediaX = ((w - mediaW) / 2).coerceAtLeast(0)
        media.setBounds(mediaX, startY, mediaW, mediaH)
        val rightY = startY + mediaH + verticalGap
        val rightW = rightPref.width.coerceAtMost(w)
        val rightH = (h - rightY).coerceAtLeast(0).coerceAtMost(rightPref.height)
        val rightX = ((w - rightW) / 2).coerceAtLeast(0)
        right.setBounds(rightX, rightY, rightW, rightH)
      }
    }
  }
}
