package app.callbacks;

/**
 * Kind of text a selection runs over: text the user can edit, or static text.
 */
public enum TextType {
    EditableText,
    StaticText
}
