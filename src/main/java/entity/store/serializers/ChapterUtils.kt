/*
 * Stateless helpers for product text. They cover regexes for chapter-style headings, mapping a
 * language code to ChineseVariant, finding a product's first visible activity, and formatting word
 * counts.
 */
package entity.store.serializers

import app.constants.Language
import com.pelnetec.talnenia.entity.store.ActivityEntity
import com.pelnetec.talnenia.entity.store.ProductDetailEntity

object ChapterUtils {
    val chapterPattern = "^第[0-9一二三四五六七八九十百千零〇两]+章".toRegex()
    val chapterEnglishPattern = "^chapter\\s+\\d+".toRegex(RegexOption.IGNORE_CASE)
    /**
     * Matches a leading number followed by ., ． or 、 and then a non-digit or the end, so "3.
     * Intro" and "12、" match but "1.5" does not.
     */
    val numberedPattern = "^\\d+[.．、](\\D|$)".toRegex()

  /**
   * Checks run in order: an exact match for simplified, a prefix for traditional, then English
   * exactly or followed by a hyphen; anything else gives null.
   */
  fun parseLanguage(language: String): ChineseVariant? = when {
    language == Language.SimplifiedChinese.value -> ChineseVariant.SIMPLIFIED_CHINESE
    language.startsWith(Language.TraditionalChinese.value) -> ChineseVariant.TRADITIONAL_CHINESE
    language == Language.English.value || language.startsWith("${Language.English.value}-") -> ChineseVariant.ENGLISH
        else -> null
    }


  /**
   * The product's first activity that is not hidden; null when it has none.
   */
  fun findRootItem(book: ProductDetailEntity): ActivityEntity? =
        book.activitiesList?.find { it.hidden == 0 }

  /**
   * Treats i as thousands: 7 gives "7" THOUSAND, 25 gives "2.5" TEN_THOUSAND and 30 gives "3"
   * TEN_THOUSAND, while zero or less gives null.
   */
  fun formatCount(i: Int): ProductWordCount? = when {
        i <= 0 -> null
    i < 10 -> ProductWordCount(i.toString(), CountUnit.THOUSAND)
    else -> {
      val integer = i / 10
      val decimal = i % 10
      ProductWordCount(if (decimal == 0) integer.toString() else "$integer.$decimal", CountUnit.TEN_THOUSAND)
        }
    }

}
