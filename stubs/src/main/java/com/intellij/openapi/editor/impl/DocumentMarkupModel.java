/* Stand-in for the IDE host: the markup model of a document for a project, kept on the document. */
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DocumentMarkupModel {
  private static final Key<Map<Object, MarkupModel>> MODELS = Key.create("DocumentMarkupModel.models");
  private static final Object NO_PROJECT = new Object();

  private DocumentMarkupModel() { }

  public static MarkupModel forDocument(@NotNull Document document, @Nullable Project project, boolean create) {
    Document target = DocumentExWrapper.unwrap(document);
    Map<Object, MarkupModel> models;
    synchronized (MODELS) {
      models = target.getUserData(MODELS);
      if (models == null) {
        models = new ConcurrentHashMap<>();
        target.putUserData(MODELS, models);
      }
    }
    Object key = project == null ? NO_PROJECT : project;
    MarkupModel model = models.get(key);
    // A document's highlighters are kept whether or not one was asked to be created: the code then always gets a model to add to.
    if (model == null) model = models.computeIfAbsent(key, k -> new MarkupModelImpl(target));
    return model;
  }
}
