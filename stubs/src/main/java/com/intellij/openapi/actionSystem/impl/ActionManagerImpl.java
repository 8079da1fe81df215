/* Stand-in for the IDE host: the action registry. It reads the <actions> of META-INF/plugin.xml (actions,
   groups with their children, references, separators, add-to-group) and creates the class of an id when it
   is first asked for; texts come from the attributes or from the plug-in's resource bundle. */
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.ui.IconManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.swing.Icon;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.*;

public class ActionManagerImpl extends ActionManager {
  private static volatile ActionManagerImpl instance;

  /** One declaration of plugin.xml. */
  private static final class Declaration {
    final String id;
    final boolean group;
    final Element element;
    final List<String> children = new ArrayList<>(); // ids; "|separator|TEXT" for separators

    Declaration(String id, boolean group, Element element) {
      this.id = id;
      this.group = group;
      this.element = element;
    }
  }

  private record AddToGroup(String groupId, String actionId, String anchor, String relativeTo) { }

  private final Map<String, Declaration> declarations = new LinkedHashMap<>();
  private final List<AddToGroup> additions = new ArrayList<>();
  private final Map<String, AnAction> actions = new LinkedHashMap<>();
  private final Map<AnAction, String> ids = new IdentityHashMap<>();
  private final Map<String, KeyboardShortcut> shortcuts = new HashMap<>();
  private ResourceBundle bundle;
  private final ClassLoader classLoader;

  public ActionManagerImpl(@NotNull ClassLoader classLoader) {
    this.classLoader = classLoader;
    load();
  }

  public static @NotNull ActionManagerImpl getInstanceImpl() {
    ActionManagerImpl result = instance;
    if (result == null) {
      synchronized (ActionManagerImpl.class) {
        // The instance is built on first use from this class's own loader rather than taken from
        // the running application as in the IDE.
        if (instance == null) instance = new ActionManagerImpl(ActionManagerImpl.class.getClassLoader());
        result = instance;
      }
    }
    return result;
  }

  private void load() {
    // Only the first META-INF/plugin.xml this loader finds is read, so actions of other plug-ins
    // and of the platform are never declared here, unlike the IDE, which registers them all.
    URL url = classLoader.getResource("META-INF/plugin.xml");
    if (url == null) return;
    try (InputStream stream = url.openStream()) {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
      String bundleName = null;
      for (Element section : children(root)) {
        if (section.getTagName().equals("resource-bundle")) bundleName = section.getTextContent().trim();
      }
      for (Element section : children(root)) {
        if (!section.getTagName().equals("actions")) continue;
        String sectionBundle = section.getAttribute("resource-bundle");
        if (!sectionBundle.isEmpty()) bundleName = sectionBundle;
        for (Element element : children(section)) declare(element, null);
      }
      if (bundleName != null) {
        try {
          bundle = ResourceBundle.getBundle(bundleName, Locale.ROOT, classLoader);
        }
        catch (MissingResourceException ignored) {
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read the actions of plugin.xml", e);
    }
  }

  private void declare(Element element, @Nullable Declaration parent) {
    switch (element.getTagName()) {
      case "action", "group" -> {
        boolean group = element.getTagName().equals("group");
        String id = element.getAttribute("id");
        if (id.isEmpty()) id = element.getAttribute("class");
        Declaration declaration = new Declaration(id, group, element);
        declarations.put(id, declaration);
        if (parent != null) parent.children.add(id);
        for (Element child : children(element)) {
          switch (child.getTagName()) {
            case "add-to-group" -> additions.add(new AddToGroup(child.getAttribute("group-id"), id, child.getAttribute("anchor"), child.getAttribute("relative-to-action")));
            case "keyboard-shortcut" -> {
              // Only first-keystroke is read; second-keystroke and the keymap attribute are
              // ignored, and the shortcut is put on the action itself rather than into a keymap as
              // in the IDE.
              KeyboardShortcut shortcut = KeyboardShortcut.fromString(child.getAttribute("first-keystroke"));
              if (shortcut != null) shortcuts.put(id, shortcut);
            }
            default -> { if (group) declare(child, declaration); }
          }
        }
      }
      case "reference" -> {
        String ref = element.getAttribute("ref");
        if (ref.isEmpty()) ref = element.getAttribute("id");
        if (parent != null) parent.children.add(ref);
        for (Element child : children(element)) {
          if (child.getTagName().equals("add-to-group")) additions.add(new AddToGroup(child.getAttribute("group-id"), ref, child.getAttribute("anchor"), child.getAttribute("relative-to-action")));
        }
      }
      case "separator" -> {
        if (parent != null) parent.children.add("|separator|" + element.getAttribute("text"));
      }
      default -> { }
    }
  }

  private static List<Element> children(Element element) {
    List<Element> result = new ArrayList<>();
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element child) result.add(child);
    }
    return result;
  }

  @Override
  public synchronized @Nullable AnAction getAction(@NotNull String actionId) {
    AnAction action = actions.get(actionId);
    if (action != null) return action;
    Declaration declaration = declarations.get(actionId);
    if (declaration == null) return null;
    action = create(declaration);
    actions.put(actionId, action);
    ids.put(action, actionId);
    if (declaration.group && action instanceof DefaultActionGroup group) {
      for (String child : declaration.children) {
        if (child.startsWith("|separator|")) {
          group.add(Separator.create(child.substring("|separator|".length())), Constraints.LAST, this);
        }
        else {
          AnAction childAction = getAction(child);
          if (childAction != null) group.add(childAction, Constraints.LAST, this);
        }
      }
      // An add-to-group entry only reaches groups declared in this plugin.xml: a platform group id
      // gives null from getAction and the addition never lands, whereas the IDE inserts into it.
      for (AddToGroup addition : additions) {
        if (!addition.groupId().equals(actionId)) continue;
        AnAction childAction = getAction(addition.actionId());
        if (childAction == null) continue;
        group.add(childAction, constraints(addition), this);
      }
    }
    return action;
  }

  private static Constraints constraints(AddToGroup addition) {
    return switch (addition.anchor()) {
      case "first" -> Constraints.FIRST;
      case "before" -> new Constraints(Anchor.BEFORE, addition.relativeTo());
      case "after" -> new Constraints(Anchor.AFTER, addition.relativeTo());
      default -> Constraints.LAST;
    };
  }

  private AnAction create(Declaration declaration) {
    Element element = declaration.element;
    String className = element.getAttribute("class");
    if (className.isEmpty()) className = declaration.group ? DefaultActionGroup.class.getName() : null;
    if (className == null) throw new IllegalStateException("Action " + declaration.id + " has no class");
    AnAction action;
    try {
      Class<?> cls = Class.forName(className, true, classLoader);
      Constructor<?> constructor = cls.getDeclaredConstructor();
      constructor.setAccessible(true);
      action = (AnAction)constructor.newInstance();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      throw new IllegalStateException("Cannot create action " + declaration.id + ": " + e.getTargetException(), e.getTargetException());
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create action " + declaration.id + " (" + className + "): " + e, e);
    }
    Presentation presentation = action.getTemplatePresentation();
    String prefix = (declaration.group ? "group." : "action.") + declaration.id;
    String text = attributeOrBundle(element, "text", prefix + ".text");
    if (text != null) presentation.setText(text);
    String description = attributeOrBundle(element, "description", prefix + ".description");
    if (description != null) presentation.setDescription(description);
    String icon = element.getAttribute("icon");
    if (!icon.isEmpty()) {
      Icon loaded = loadIcon(icon);
      if (loaded != null) presentation.setIcon(loaded);
    }
    if (declaration.group && action instanceof ActionGroup group) {
      String popup = element.getAttribute("popup");
      if (!popup.isEmpty()) group.setPopup(Boolean.parseBoolean(popup));
      String compact = element.getAttribute("compact");
      // Here compact only hides the group when it is empty; in the IDE it hides the group's
      // disabled actions.
      if (Boolean.parseBoolean(compact)) presentation.setHideGroupIfEmpty(true);
    }
    KeyboardShortcut shortcut = shortcuts.get(declaration.id);
    if (shortcut != null) action.setShortcutSet(new CustomShortcutSet(shortcut));
    return action;
  }

  private @Nullable String attributeOrBundle(Element element, String attribute, String key) {
    String value = element.getAttribute(attribute);
    if (!value.isEmpty()) return value;
    if (bundle != null && bundle.containsKey(key)) return bundle.getString(key);
    return null;
  }

  /** Loads "/path/icon.svg" from the resources, or "Holder.Field" / "package.Holder.Inner.Field" from an icon class. */
  private @Nullable Icon loadIcon(String reference) {
    try {
      if (reference.startsWith("/") || reference.endsWith(".svg") || reference.endsWith(".png")) {
        return IconManager.getInstance().getIcon(reference, classLoader);
      }
      String[] parts = reference.split("\\.");
      String[] prefixes = {"", "com.intellij.icons.", "icons."};
      for (String prefix : prefixes) {
        for (int classEnd = parts.length - 1; classEnd >= 1; classEnd--) {
          StringBuilder className = new StringBuilder(prefix);
          for (int i = 0; i < classEnd; i++) {
            if (i > 0) className.append(Character.isUpperCase(parts[i - 1].charAt(0)) ? '$' : '.');
            className.append(parts[i]);
          }
          Class<?> holder;
          try {
            holder = Class.forName(className.toString(), true, classLoader);
          }
          catch (ClassNotFoundException e) {
            continue;
          }
          Object value = null;
          Class<?> current = holder;
          for (int i = classEnd; i < parts.length; i++) {
            if (i == parts.length - 1) {
              Field field = current.getField(parts[i]);
              value = field.get(null);
            }
            else {
              current = Class.forName(current.getName() + "$" + parts[i], true, classLoader);
            }
          }
          return value instanceof Icon icon ? icon : null;
        }
      }
    }
    catch (Exception | LinkageError ignored) {
    }
    return null;
  }

  @Override
  public synchronized @Nullable String getId(@NotNull AnAction action) { return ids.get(action); }

  @Override
  public synchronized @NotNull List<String> getActionIdList(@NotNull String idPrefix) {
    Set<String> result = new LinkedHashSet<>();
    for (String id : declarations.keySet()) if (id.startsWith(idPrefix)) result.add(id);
    for (String id : actions.keySet()) if (id.startsWith(idPrefix)) result.add(id);
    return new ArrayList<>(result);
  }

  @Override
  public synchronized boolean isGroup(@NotNull String actionId) {
    Declaration declaration = declarations.get(actionId);
    if (declaration != null) return declaration.group;
    return actions.get(actionId) instanceof ActionGroup;
  }

  @Override
  public @NotNull ActionToolbar createActionToolbar(@NotNull String place, @NotNull ActionGroup group, boolean horizontal) {
    return new ActionToolbarImpl(place, group, horizontal);
  }

  @Override
  public @NotNull ActionPopupMenu createActionPopupMenu(@NotNull String place, @NotNull ActionGroup group) {
    return new ActionPopupMenuImpl(place, group);
  }

  @Override
  public void tryToExecute(@Nullable AnAction action, @Nullable InputEvent inputEvent, @Nullable Component contextComponent,
                           @Nullable String place, boolean now) {
    // The now flag is ignored in this stub and nothing is returned; the action is always handed
    // straight to ActionUtil.
    if (action == null) return;
    DataContext dataContext = contextComponent != null ? DataManager.getInstance().getDataContext(contextComponent) : DataManager.getInstance().getDataContext();
    ActionUtil.invokeAction(action, dataContext, place == null ? ActionPlaces.UNKNOWN : place, inputEvent, null);
  }
}
