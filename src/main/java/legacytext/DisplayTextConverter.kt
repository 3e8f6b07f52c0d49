package legacytext

/** Turns the raw text of a marked run into the text shown for it. */
object DisplayTextConverter {
    fun convert(converter: (String) -> String, text: String): String = converter(text)
}
