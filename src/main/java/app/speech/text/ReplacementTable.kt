package app.speech.text

/**
 * Book-name replacements for spoken text: the name as written in the text to the name to read out.
 */
class ReplacementTable(val map: Map<String, String>)
