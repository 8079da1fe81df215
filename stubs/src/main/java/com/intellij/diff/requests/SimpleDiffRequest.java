/* Stand-in for the IDE host: a diff of given contents with given titles. */
package com.intellij.diff.requests;

import com.intellij.diff.contents.DiffContent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SimpleDiffRequest extends ContentDiffRequest {
  private final String title;
  private final List<DiffContent> contents;
  private final List<String> titles;

  public SimpleDiffRequest(@Nullable String title, @NotNull DiffContent content1, @NotNull DiffContent content2,
                           @Nullable String title1, @Nullable String title2) {
    this(title, Arrays.asList(content1, content2), Arrays.asList(title1, title2));
  }

  public SimpleDiffRequest(@Nullable String title, @NotNull DiffContent content1, @NotNull DiffContent content2,
                           @NotNull DiffContent content3, @Nullable String title1, @Nullable String title2, @Nullable String title3) {
    this(title, Arrays.asList(content1, content2, content3), Arrays.asList(title1, title2, title3));
  }

  /**
   * No size checks here; the host asserts two or three contents and exactly as many titles as
   * contents.
   */
  public SimpleDiffRequest(@Nullable String title, @NotNull List<DiffContent> contents, @NotNull List<String> titles) {
    this.title = title;
    this.contents = contents;
    this.titles = titles;
  }

  @Override
  public @Nullable String getTitle() { return title; }

  @Override
  public @NotNull List<DiffContent> getContents() { return Collections.unmodifiableList(contents); }

  @Override
  public @NotNull List<String> getContentTitles() { return Collections.unmodifiableList(titles); }
}
