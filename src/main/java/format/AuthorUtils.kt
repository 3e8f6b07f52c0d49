package format

import app.constants.Language
import com.pelnetec.talnenia.entity.store.AuthorEntity

/** Author names as one line of text. */
object AuthorUtils {
    /**
     * The names of [authors] in their display order, joined the way [language] lists names: "、"
     * in Chinese, ", " in English. No authors give "".
     */
    @JvmStatic
    fun formatAuthors(language: Language, authors: List<AuthorEntity>?): String {
        val separator = if (language == Language.English) ", " else "、"
        return authors.orEmpty()
            .sortedBy { it.displayOrder }
            .map { it.name }
            .filter { it.isNotBlank() }
            .joinToString(separator)
    }
}
