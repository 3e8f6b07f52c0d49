package app.dispatch3;

/**
 * The kinds of annotation an annotated string carries, as its savers tell them apart: paragraph
 * and span styles, text-to-speech text, URLs, links, clickables and plain string annotations.
 */
public enum AnnotationType {
    Paragraph,
    Span,
    VerbatimTts,
    Url,
    Link,
    Clickable,
    String
}
