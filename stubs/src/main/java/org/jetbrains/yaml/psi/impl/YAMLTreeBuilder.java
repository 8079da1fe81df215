/* Stand-in for the IDE host: builds a YAML PSI tree with real text ranges. SnakeYAML parses the text into
   events (with marks); the events give the nodes and their ranges, and the text between the nodes is cut into
   leaves (line breaks, indents, comments, colons, dashes ...), so that every character lands in one leaf.
   Where SnakeYAML stops with an error, the rest of the text (up to the next "---" line, where parsing starts
   again) becomes an error element. */
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.impl.source.tree.*;
import com.intellij.psi.templateLanguages.OuterLanguageElementImpl;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.error.MarkedYAMLException;
import org.yaml.snakeyaml.events.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class YAMLTreeBuilder {
  private enum Kind { DOCUMENT, BLOCK_MAPPING, FLOW_MAPPING, KEY_VALUE, BLOCK_SEQUENCE, FLOW_SEQUENCE, ITEM, PLAIN, SINGLE_QUOTED, DOUBLE_QUOTED, LITERAL, FOLDED, ALIAS, EMPTY, ERROR }

  /** A node found by the parser, with its range in the text (computed after parsing). */
  private static final class Span {
    final Kind kind;
    int markStart;
    int markEnd = -1;
    int start = -1;
    int end = -1;
    String value;
    String error;
    boolean explicitEnd;
    final List<Span> parts = new ArrayList<>(); // mapping: key, value, key, value ...; sequence: items; document: its value
    Span(Kind kind, int markStart) {
      this.kind = kind;
      this.markStart = markStart;
    }
  }

  private final String myText;
  /** Ranges of template directives: hidden from SnakeYAML, and leaves of their own in the tree. */
  private final List<int[]> myOuterRanges;
  private final IElementType myOuterType;

  private YAMLTreeBuilder(@NotNull String text, @NotNull List<int[]> outerRanges, @Nullable IElementType outerType) {
    myText = text;
    myOuterRanges = outerRanges;
    myOuterType = outerType;
  }

  /** Builds the children of [file] from [text]. */
  static void build(@NotNull YAMLFileImpl file, @NotNull String text, @NotNull List<int[]> outerRanges, @Nullable IElementType outerType) {
    new YAMLTreeBuilder(text, outerRanges, outerType).buildFile(file);
  }

  private void buildFile(YAMLFileImpl file) {
    String parsed = masked();
    List<Span> top = new ArrayList<>();
    int from = 0;
    while (from <= myText.length()) {
      int next = parseStream(parsed, from, top);
      if (next < 0) break;
      from = next;
    }
    boolean hasDocument = top.stream().anyMatch(s -> s.kind == Kind.DOCUMENT);
    fill(file, 0, myText.length(), top);
    if (!hasDocument) file.rawAddChild(new YAMLDocumentImpl());
  }

  /** The text SnakeYAML reads: template directives blanked out (alone on a line) or replaced by letters. */
  private String masked() {
    if (myOuterRanges.isEmpty()) return myText;
    char[] chars = myText.toCharArray();
    for (int[] range : myOuterRanges) {
      int lineStart = myText.lastIndexOf('\n', range[0] - 1) + 1;
      int lineEnd = myText.indexOf('\n', range[1]);
      if (lineEnd < 0) lineEnd = myText.length();
      boolean alone = myText.substring(lineStart, range[0]).isBlank() && myText.substring(range[1], lineEnd).isBlank();
      for (int i = range[0]; i < range[1]; i++) if (chars[i] != '\n') chars[i] = alone ? ' ' : 'x';
    }
    return new String(chars);
  }

  // parsing

  /** Parses [text] from [from]; adds documents (and an error) to [top]; returns where to parse again, or -1. */
  private int parseStream(String text, int from, List<Span> top) {
    String part = text.substring(from);
    int[] charIndex = codePointOffsets(part);
    List<Span> stack = new ArrayList<>();
    int lastEnd = from;
    LoaderOptions options = new LoaderOptions();
    options.setAllowDuplicateKeys(true);
    options.setCodePointLimit(Integer.MAX_VALUE);
    options.setMaxAliasesForCollections(Integer.MAX_VALUE);
    Iterator<Event> events = new Yaml(options).parse(new StringReader(part)).iterator();
    try {
      while (events.hasNext()) {
        Event event = events.next();
        int start = from + index(event.getStartMark(), charIndex);
        int end = from + index(event.getEndMark(), charIndex);
        if (event instanceof DocumentStartEvent) {
          Span document = new Span(Kind.DOCUMENT, ((DocumentStartEvent)event).getExplicit() ? start : -1);
          stack.add(document);
        }
        else if (event instanceof DocumentEndEvent) {
          Span document = stack.remove(stack.size() - 1);
          if (((DocumentEndEvent)event).getExplicit()) {
            document.explicitEnd = true;
            document.markEnd = end;
          }
          top.add(document);
        }
        else if (event instanceof MappingStartEvent || event instanceof SequenceStartEvent) {
          boolean flow = ((CollectionStartEvent)event).isFlow();
          Kind kind = event instanceof MappingStartEvent ? (flow ? Kind.FLOW_MAPPING : Kind.BLOCK_MAPPING) : (flow ? Kind.FLOW_SEQUENCE : Kind.BLOCK_SEQUENCE);
          Span span = new Span(kind, start);
          attach(stack, span);
          stack.add(span);
        }
        else if (event instanceof MappingEndEvent || event instanceof SequenceEndEvent) {
          Span span = stack.remove(stack.size() - 1);
          span.markEnd = end;
        }
        else if (event instanceof ScalarEvent) {
          ScalarEvent scalar = (ScalarEvent)event;
          Kind kind;
          switch (scalar.getScalarStyle()) {
            case SINGLE_QUOTED: kind = Kind.SINGLE_QUOTED; break;
            case DOUBLE_QUOTED: kind = Kind.DOUBLE_QUOTED; break;
            case LITERAL: kind = Kind.LITERAL; break;
            case FOLDED: kind = Kind.FOLDED; break;
            default: kind = start == end ? Kind.EMPTY : Kind.PLAIN;
          }
          Span span = new Span(kind, start);
          span.markEnd = end;
          span.value = scalar.getValue();
          attach(stack, span);
        }
        else if (event instanceof AliasEvent) {
          Span span = new Span(Kind.ALIAS, start);
          span.markEnd = end;
          attach(stack, span);
        }
        if (event.getEndMark() != null && !(event instanceof StreamEndEvent)) lastEnd = Math.max(lastEnd, end);
      }
      return -1;
    }
    catch (RuntimeException e) {
      int problem = lastEnd;
      if (e instanceof MarkedYAMLException && ((MarkedYAMLException)e).getProblemMark() != null) {
        problem = Math.max(lastEnd, from + index(((MarkedYAMLException)e).getProblemMark(), charIndex));
      }
      // the open documents end where the parser got to
      for (Span span : stack) if (span.kind == Kind.DOCUMENT) top.add(span);
      // Once SnakeYAML throws, this stream is not parsed any further. Everything from the last
      // good node up to the next line that starts with "---" becomes one error element, and its
      // text is the first line of SnakeYAML's message. This is unlike the IDE's own YAML parser,
      // which recovers from a syntax error and keeps building nodes after it.
      int restart = nextDocumentStart(problem);
      int errorStart = lastEnd;
      // leave the white space after the last good node outside the error
      while (errorStart < myText.length() && errorStart < restart && Character.isWhitespace(myText.charAt(errorStart))) errorStart++;
      if (errorStart < restart) {
        Span error = new Span(Kind.ERROR, errorStart);
        error.start = errorStart;
        error.end = restart;
        error.error = e.getMessage() == null ? "YAML syntax error" : e.getMessage().lines().findFirst().orElse("YAML syntax error");
        top.add(error);
      }
      return restart < myText.length() ? restart : -1;
    }
  }

  private int nextDocumentStart(int after) {
    int lineStart = myText.indexOf('\n', after);
    while (lineStart >= 0) {
      int start = lineStart + 1;
      if (myText.startsWith("---", start) && (start + 3 == myText.length() || Character.isWhitespace(myText.charAt(start + 3)))) return start;
      lineStart = myText.indexOf('\n', start);
    }
    return myText.length();
  }

  private static void attach(List<Span> stack, Span span) {
    if (stack.isEmpty()) return;
    stack.get(stack.size() - 1).parts.add(span);
  }

  private static int[] codePointOffsets(String text) {
    boolean surrogates = false;
    for (int i = 0; i < text.length() && !surrogates; i++) surrogates = Character.isSurrogate(text.charAt(i));
    if (!surrogates) return null;
    int[] offsets = new int[text.codePointCount(0, text.length()) + 1];
    int cp = 0;
    for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) offsets[cp++] = i;
    offsets[cp] = text.length();
    return offsets;
  }

  private static int index(Mark mark, int[] charIndex) {
    int index = mark.getIndex();
    if (charIndex == null) return index;
    return charIndex[Math.min(index, charIndex.length - 1)];
  }

  // ranges

  private boolean isSpace(int i) { return i < myText.length() && (myText.charAt(i) == ' ' || myText.charAt(i) == '\t'); }

  /** Skips spaces, line breaks, comments, anchors and tags from [i]. */
  private int skipFiller(int i, int limit) {
    while (i < limit) {
      char c = myText.charAt(i);
      if (c == ' ' || c == '\t' || c == '\n' || c == '\r') i++;
      else if (c == '#' && (i == 0 || Character.isWhitespace(myText.charAt(i - 1)))) {
        while (i < limit && myText.charAt(i) != '\n') i++;
      }
      else if (c == '&' || c == '!') {
        while (i < limit && !Character.isWhitespace(myText.charAt(i))) i++;
      }
      else break;
    }
    return i;
  }

  /** Computes the range of [span] and of its parts. */
  private void computeRange(Span span, int limit) {
    switch (span.kind) {
      case EMPTY:
        span.start = span.end = span.markStart;
        return;
      case PLAIN: case SINGLE_QUOTED: case DOUBLE_QUOTED: case ALIAS:
        span.start = span.markStart;
        span.end = Math.min(span.markEnd, limit);
        return;
      case LITERAL: case FOLDED: {
        span.start = span.markStart;
        int end = Math.min(span.markEnd, limit);
        int header = myText.indexOf('\n', span.start);
        int minEnd = header < 0 || header > end ? end : header;
        while (end > minEnd && Character.isWhitespace(myText.charAt(end - 1))) end--;
        span.end = end;
        return;
      }
      case BLOCK_MAPPING: case FLOW_MAPPING: {
        List<Span> parts = span.parts;
        List<Span> pairs = new ArrayList<>();
        for (int i = 0; i < parts.size(); i += 2) {
          Span key = parts.get(i);
          Span value = i + 1 < parts.size() ? parts.get(i + 1) : null;
          computeRange(key, limit);
          Span pair = new Span(Kind.KEY_VALUE, key.start);
          pair.parts.add(key);
          int colon = findColon(key, limit);
          int start = key.start;
          int before = start - 1;
          while (before >= 0 && isSpace(before)) before--;
          if (before >= 0 && myText.charAt(before) == '?') start = before;
          pair.start = start;
          int end = colon >= 0 ? colon + 1 : key.end;
          if (value != null) {
            computeRange(value, limit);
            if (value.kind != Kind.EMPTY) {
              pair.parts.add(value);
              end = Math.max(end, value.end);
            }
          }
          pair.end = end;
          pairs.add(pair);
        }
        span.parts.clear();
        span.parts.addAll(pairs);
        if (span.kind == Kind.FLOW_MAPPING && span.markStart < myText.length() && myText.charAt(span.markStart) == '{') {
          span.start = span.markStart;
          span.end = span.markEnd > span.start ? Math.min(span.markEnd, limit) : lastEnd(pairs, span.start + 1);
        }
        else {
          span.start = pairs.isEmpty() ? span.markStart : pairs.get(0).start;
          span.end = lastEnd(pairs, span.start);
        }
        return;
      }
      case BLOCK_SEQUENCE: {
        List<Span> items = new ArrayList<>();
        int position = span.markStart;
        for (Span value : span.parts) {
          computeRange(value, limit);
          int marker = skipFiller(position, limit);
          if (marker >= limit || myText.charAt(marker) != '-') marker = value.kind == Kind.EMPTY ? value.start : Math.max(position, value.start - 2);
          Span item = new Span(Kind.ITEM, marker);
          item.start = marker;
          item.end = value.kind == Kind.EMPTY ? Math.min(marker + 1, limit) : value.end;
          if (value.kind != Kind.EMPTY) item.parts.add(value);
          items.add(item);
          position = item.end;
        }
        span.parts.clear();
        span.parts.addAll(items);
        span.start = items.isEmpty() ? span.markStart : items.get(0).start;
        span.end = lastEnd(items, span.start);
        return;
      }
      case FLOW_SEQUENCE: {
        List<Span> items = new ArrayList<>();
        for (Span value : span.parts) {
          computeRange(value, limit);
          if (value.kind == Kind.EMPTY) continue;
          Span item = new Span(Kind.ITEM, value.start);
          item.start = value.start;
          item.end = value.end;
          item.parts.add(value);
          items.add(item);
        }
        span.parts.clear();
        span.parts.addAll(items);
        span.start = span.markStart;
        span.end = span.markEnd > span.start ? Math.min(span.markEnd, limit) : lastEnd(items, span.start + 1);
        return;
      }
      case DOCUMENT: {
        Span value = span.parts.isEmpty() ? null : span.parts.get(0);
        if (value != null) computeRange(value, limit);
        boolean hasValue = value != null && value.kind != Kind.EMPTY;
        if (!hasValue) span.parts.clear();
        span.start = span.markStart >= 0 ? span.markStart : hasValue ? value.start : -1;
        if (span.explicitEnd) span.end = Math.min(span.markEnd, limit);
        else if (hasValue) span.end = value.end;
        else span.end = span.markStart >= 0 ? Math.min(span.markStart + 3, limit) : -1;
        return;
      }
      default:
    }
  }

  private static int lastEnd(List<Span> spans, int otherwise) { return spans.isEmpty() ? otherwise : spans.get(spans.size() - 1).end; }

  private int findColon(Span key, int limit) {
    int i = key.kind == Kind.EMPTY ? key.start : key.end;
    while (i < limit && (isSpace(i) || myText.charAt(i) == '\n')) i++;
    return i < limit && myText.charAt(i) == ':' ? i : -1;
  }

  // the tree

  /** Adds to [parent] the elements of [spans] between start and end, and leaves for the text between them. */
  private void fill(CompositePsiElement parent, int start, int end, List<Span> spans) {
    int cursor = start;
    for (Span span : spans) {
      if (span.kind == Kind.DOCUMENT || span.kind == Kind.ERROR) {
        if (span.kind == Kind.DOCUMENT) computeRange(span, end);
        if (span.start < 0) continue;
      }
      if (span.kind == Kind.EMPTY || span.start < cursor || span.end > end || span.end < span.start) continue;
      lexGap(parent, cursor, span.start);
      parent.rawAddChild(element(span));
      cursor = span.end;
    }
    lexGap(parent, cursor, end);
  }

  private TreeElement element(Span span) {
    switch (span.kind) {
      case DOCUMENT: return composite(new YAMLDocumentImpl(), span);
      case BLOCK_MAPPING: return composite(new YAMLBlockMappingImpl(), span);
      case FLOW_MAPPING: return composite(new YAMLHashImpl(), span);
      case BLOCK_SEQUENCE: return composite(new YAMLBlockSequenceImpl(), span);
      case FLOW_SEQUENCE: return composite(new YAMLArrayImpl(), span);
      case ITEM: return composite(new YAMLSequenceItemImpl(), span);
      case KEY_VALUE: {
        YAMLKeyValueImpl pair = new YAMLKeyValueImpl();
        Span key = span.parts.get(0);
        int cursor = span.start;
        if (key.kind != Kind.EMPTY && key.start >= cursor && key.end <= span.end) {
          lexGap(pair, cursor, key.start);
          boolean scalarKey = key.kind == Kind.PLAIN || key.kind == Kind.SINGLE_QUOTED || key.kind == Kind.DOUBLE_QUOTED;
          pair.rawAddChild(scalarKey ? new LeafPsiElement(YAMLTokenTypes.SCALAR_KEY, myText.substring(key.start, key.end)) : element(key));
          cursor = key.end;
        }
        List<Span> rest = span.parts.size() > 1 ? List.of(span.parts.get(1)) : List.of();
        fill(pair, cursor, span.end, rest);
        return pair;
      }
      case PLAIN: return scalar(new YAMLPlainTextImpl(), span, null);
      case SINGLE_QUOTED: return scalar(new YAMLQuotedTextImpl(), span, YAMLTokenTypes.SCALAR_STRING);
      case DOUBLE_QUOTED: return scalar(new YAMLQuotedTextImpl(), span, YAMLTokenTypes.SCALAR_DSTRING);
      case LITERAL: return scalar(new YAMLScalarListImpl(), span, YAMLTokenTypes.SCALAR_LIST);
      case FOLDED: return scalar(new YAMLScalarTextImpl(), span, YAMLTokenTypes.SCALAR_TEXT);
      case ALIAS: {
        YAMLAliasImpl alias = new YAMLAliasImpl();
        lexGap(alias, span.start, span.end);
        return alias;
      }
      case ERROR: {
        PsiErrorElementImpl error = new PsiErrorElementImpl(span.error);
        lexGap(error, span.start, span.end);
        return error;
      }
      default: throw new IllegalStateException(span.kind.toString());
    }
  }

  private TreeElement composite(CompositePsiElement element, Span span) {
    fill(element, span.start, span.end, span.parts);
    return element;
  }

  private TreeElement scalar(YAMLScalarImpl scalar, Span span, IElementType quotedType) {
    int content = span.start;
    // an anchor or a tag before the content
    while (content < span.end && (myText.charAt(content) == '&' || myText.charAt(content) == '!')) {
      while (content < span.end && !Character.isWhitespace(myText.charAt(content))) content++;
      while (content < span.end && Character.isWhitespace(myText.charAt(content))) content++;
    }
    lexGap(scalar, span.start, content);
    if (span.kind == Kind.SINGLE_QUOTED || span.kind == Kind.DOUBLE_QUOTED) {
      if (content < span.end) scalar.rawAddChild(leaf(quotedType, content, span.end));
    }
    else if (span.kind == Kind.PLAIN) {
      lines(scalar, content, span.end, YAMLTokenTypes.TEXT, false);
    }
    else {
      int headerEnd = content;
      while (headerEnd < span.end && "|>+-0123456789".indexOf(myText.charAt(headerEnd)) >= 0) headerEnd++;
      if (headerEnd > content) scalar.rawAddChild(leaf(quotedType, content, headerEnd));
      int lineEnd = myText.indexOf('\n', headerEnd);
      if (lineEnd < 0 || lineEnd > span.end) lineEnd = span.end;
      lexGap(scalar, headerEnd, lineEnd);
      lines(scalar, lineEnd, span.end, quotedType, true);
    }
    // SnakeYAML saw template directives blanked out: such a value is worked out from the real text
    if (!overlapsOuterRange(span.start, span.end)) scalar.setParsedValue(span.value);
    return scalar;
  }

  /** Cuts [start, end) into lines: indents, line breaks and one leaf of [type] per line's text. */
  private void lines(CompositePsiElement parent, int start, int end, IElementType type, boolean keepTrailingSpace) {
    int i = start;
    while (i < end) {
      char c = myText.charAt(i);
      if (c == '\n') {
        parent.rawAddChild(leaf(YAMLTokenTypes.EOL, i, i + 1));
        i++;
      }
      else if ((c == ' ' || c == '\t') && (i == 0 || myText.charAt(i - 1) == '\n')) {
        int j = i;
        while (j < end && (myText.charAt(j) == ' ' || myText.charAt(j) == '\t')) j++;
        parent.rawAddChild(leaf(YAMLTokenTypes.INDENT, i, j));
        i = j;
      }
      else {
        int j = myText.indexOf('\n', i);
        if (j < 0 || j > end) j = end;
        int textEnd = j;
        if (!keepTrailingSpace) while (textEnd > i && (myText.charAt(textEnd - 1) == ' ' || myText.charAt(textEnd - 1) == '\t')) textEnd--;
        addText(parent, i, textEnd, type);
        if (textEnd < j) parent.rawAddChild(leaf(YAMLTokenTypes.WHITESPACE, textEnd, j));
        i = j;
      }
    }
  }

  /** Adds a text leaf of [type], with template directives inside it as leaves of their own. */
  private void addText(CompositePsiElement parent, int start, int end, IElementType type) {
    int cursor = start;
    for (int[] range : myOuterRanges) {
      if (range[1] <= cursor || range[0] >= end) continue;
      int from = Math.max(range[0], cursor);
      if (from > cursor) parent.rawAddChild(leaf(type, cursor, from));
      int to = Math.min(range[1], end);
      parent.rawAddChild(new OuterLanguageElementImpl(myOuterType, myText.substring(from, to)));
      cursor = to;
    }
    if (cursor < end) parent.rawAddChild(leaf(type, cursor, end));
  }

  private TreeElement leaf(IElementType type, int start, int end) {
    String text = myText.substring(start, end);
    if (type == YAMLTokenTypes.EOL || type == YAMLTokenTypes.INDENT || type == YAMLTokenTypes.WHITESPACE) return new PsiWhiteSpaceImpl(type, text);
    if (type == YAMLTokenTypes.COMMENT) return new PsiCommentImpl(type, text);
    return new LeafPsiElement(type, text);
  }

  private boolean atLineStart(int i) { return i == 0 || myText.charAt(i - 1) == '\n'; }

  private boolean isMarker(int i, String marker) {
    return atLineStart(i) && myText.startsWith(marker, i) && (i + 3 >= myText.length() || Character.isWhitespace(myText.charAt(i + 3)));
  }

  /** Cuts the text between nodes into leaves. */
  private void lexGap(CompositePsiElement parent, int start, int end) {
    int i = start;
    while (i < end) {
      int outer = outerRangeAt(i);
      if (outer >= 0) {
        int to = Math.min(myOuterRanges.get(outer)[1], end);
        parent.rawAddChild(new OuterLanguageElementImpl(myOuterType, myText.substring(i, to)));
        i = to;
        continue;
      }
      char c = myText.charAt(i);
      int j = i + 1;
      IElementType type;
      if (c == '\n') type = YAMLTokenTypes.EOL;
      else if (c == ' ' || c == '\t' || c == '\r') {
        while (j < end && (myText.charAt(j) == ' ' || myText.charAt(j) == '\t' || myText.charAt(j) == '\r')) j++;
        type = atLineStart(i) ? YAMLTokenTypes.INDENT : YAMLTokenTypes.WHITESPACE;
      }
      else if (c == '#' && (i == 0 || Character.isWhitespace(myText.charAt(i - 1)))) {
        while (j < end && myText.charAt(j) != '\n') j++;
        type = YAMLTokenTypes.COMMENT;
      }
      else if (isMarker(i, "---")) {
        j = Math.min(i + 3, end);
        type = YAMLTokenTypes.DOCUMENT_MARKER;
      }
      else if (isMarker(i, "...")) {
        j = Math.min(i + 3, end);
        type = YAMLTokenTypes.DOCUMENT_END;
      }
      else if (c == '%' && atLineStart(i)) {
        while (j < end && myText.charAt(j) != '\n') j++;
        type = YAMLTokenTypes.DIRECTIVE;
      }
      else if (c == ':') type = YAMLTokenTypes.COLON;
      else if (c == '?') type = YAMLTokenTypes.QUESTION;
      else if (c == '-') type = YAMLTokenTypes.SEQUENCE_MARKER;
      else if (c == ',') type = YAMLTokenTypes.COMMA;
      else if (c == '{') type = YAMLTokenTypes.LBRACE;
      else if (c == '}') type = YAMLTokenTypes.RBRACE;
      else if (c == '[') type = YAMLTokenTypes.LBRACKET;
      else if (c == ']') type = YAMLTokenTypes.RBRACKET;
      else {
        while (j < end && !Character.isWhitespace(myText.charAt(j)) && ",{}[]".indexOf(myText.charAt(j)) < 0 && outerRangeAt(j) < 0) j++;
        type = c == '&' ? YAMLTokenTypes.ANCHOR : c == '!' ? YAMLTokenTypes.TAG : c == '*' ? YAMLTokenTypes.ALIAS : YAMLTokenTypes.TEXT;
      }
      parent.rawAddChild(leaf(type, i, j));
      i = j;
    }
  }

  private boolean overlapsOuterRange(int start, int end) {
    for (int[] range : myOuterRanges) if (range[0] < end && start < range[1]) return true;
    return false;
  }

  private int outerRangeAt(int offset) {
    for (int k = 0; k < myOuterRanges.size(); k++) {
      int[] range = myOuterRanges.get(k);
      if (range[0] <= offset && offset < range[1]) return k;
    }
    return -1;
  }
}
