package app.config

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.ui.platform.LocalContext
import app.compose.ComposeScope
import app.compose.ComposeStates
import app.dispatch3.RangePart
import app.dispatch3.SavedList
import app.dispatch3.SavedPart
import app.dispatch3.SaveFailure
import app.dispatch3.SaveOutcome
import app.dispatch3.TextQuad
import app.dispatch3.TextSavers
import app.font.FontWeight
import app.input.StateHolder
import app.json.JsonConfig
import app.speech.text.ChineseNumbers
import app.speech.text.SentenceInfo
import app.style.FloatLength
import app.style.FloatPair
import app.style.IntLength
import app.style.LongRange
import app.units.TimePoint
import com.stripe.android.common.analytics.a
import com.stripe.android.model.CardBrand
import java.util.regex.Pattern

/**
 * Kinds of MappingFunction that nothing in the app reaches (the only reached builder, app/body/EventCoroutine.kt,
 * builds kind 1; kind 0 is built only by app/config/NodeElement.kt and kinds 23 to 29 only by
 * app/dispatch3/TextSavers.java, which nothing reached builds except through these kinds; kinds 2 to 22 have no
 * builder); moved out unchanged: they need Compose internals (ComposeScope, ComposeStates), Stripe's CardBrand and
 * classes that exist nowhere (TextSavers' savers, SavedPart, TextQuad, RangePart ...).
 */
private class MappingFunctionPending(
    val kind: Int,
) {
    fun invoke(p1: Any?): Any? = when (kind) {
        // Accepts any holder, including null, and always yields true.
        0 -> { p1 as StateHolder?; true }
        2 -> {
                // True unless the holder is non-null with kind 2.
                val holder = p1 as StateHolder?
                !(holder != null && holder.kind == 2)
        }
        3 -> { p1 as Float; Unit }
        4 -> {
                var context: Context? = ComposeStates.read(p1 as ComposeScope, LocalContext) as Context?
                // Unwrap context wrappers until the hosting activity is reached
                while (context is ContextWrapper && context !is Activity) {
                    context = context.baseContext
                }
                // Yields null when the wrapper chain ends without reaching an Activity.
                context as? Activity
        }
        5 -> { (p1 as CardBrand).a() }
        // Adds lenient parsing on top of ignoring unknown keys; kind 7 sets only the latter.
        6 -> { p1 as JsonConfig; p1.ignoreUnknownKeys = true; p1.isLenient = true; Unit }
        7 -> { p1 as JsonConfig; p1.ignoreUnknownKeys = true; Unit }
        8 -> { p1 as SentenceInfo; p1.text }
        9 -> { p1 as MatchResult
                val raw = p1.value
                val name = p1.groupValues[1]
                val sRaw = p1.groupValues[2]
                val eRaw = p1.groupValues[3]
                val endRaw = p1.groupValues[4]
                val s = ChineseNumbers.parseChineseNumber(sRaw)
                val e = ChineseNumbers.parseChineseNumber(eRaw)
                val endSec = ChineseNumbers.parseChineseNumber(endRaw)
                // If either chapter number fails to parse, the whole match is returned as is, so
                // text is never rewritten only in part.
                if (s != null && e != null) {
                    // A closing number below the end number leaves the original match text
                    // unchanged.
                    if (endSec != null && endSec < e) {
                        raw
                    } else {
                        val chapterZh = ChineseNumbers.toChinese(s)
                        val endChapterZh = ChineseNumbers.toChinese(e)
                        val suffix = if (endSec != null && endSec != e) {
                            "${endChapterZh}到${ChineseNumbers.toChinese(endSec)}节"
                        } else {
                            "${endChapterZh}节"
                        }
                        "${name}${chapterZh}章$suffix"
                    }
                } else {
                    raw
                }}
        10 -> { p1 as MatchResult
                val raw = p1.value
                val sRaw = p1.groupValues[1]
                val eRaw = p1.groupValues[2]
                val s = ChineseNumbers.parseChineseNumber(sRaw)
                val e = ChineseNumbers.parseChineseNumber(eRaw)
                // Only an ascending or equal range is rewritten; a reversed one, such as 5 then 3,
                // keeps the raw match.
                if (s != null && e != null && e >= s) {
                    "${ChineseNumbers.toChinese(s)}到${ChineseNumbers.toChinese(e)}节"
                } else {
                    raw
                }}
        11 -> { p1 as MatchResult
                val raw = p1.value
                val backRaw = p1.groupValues[1]
                val startRaw = p1.groupValues[2]
                val endRaw = p1.groupValues[3]
                val back = ChineseNumbers.parseChineseNumber(backRaw)
                val start = ChineseNumbers.parseChineseNumber(startRaw)
                val end = ChineseNumbers.parseChineseNumber(endRaw)
                if (back != null && start != null) {
                    if (end != null && end < start) {
                        raw
                    } else {
                        // end goes first and may be null; back and start are non-null here.
                        ChineseNumbers.formatSuffixRange(end, back, start)
                    }
                } else {
                    raw
                }}
        12 -> { p1 as MatchResult
                val raw = p1.value
                val sRaw = p1.groupValues[1]
                val eRaw = p1.groupValues[2]
                val unit = p1.groupValues[3]
                val s = sRaw.toIntOrNull()
                val e = eRaw.toIntOrNull()
                // Digits are converted only when both lie in 1..999. Zero, 1000 and above, or
                // digits too large for Int (toIntOrNull gives null) keep the raw text.
                if (s != null && e != null && s in 1 until 1000 && e in 1 until 1000) {
                    "${ChineseNumbers.toChinese(s)}到${ChineseNumbers.toChinese(e)}$unit"
                } else {
                    raw
                }}
        13 -> { p1 as MatchResult
                val raw = p1.value
                val nRaw = p1.groupValues[1]
                val unit = p1.groupValues[2]
                val n = nRaw.toIntOrNull()
                // Same 1..999 limit as the range case; anything else keeps the raw match.
                if (n != null && n in 1 until 1000) {
                    "${ChineseNumbers.toChinese(n)}$unit"
                } else {
                    raw
                }}
        14 -> { p1 as MatchResult
                val raw = p1.value
                // Returns null when the match cannot be parsed, unlike the branches that fall back
                // to the raw text.
                ChineseNumbers.parseChineseNumber(raw)}
        15 -> { p1 as Int
                "${ChineseNumbers.toChinese(p1)}章"}
        16 -> { p1 as MatchResult
                val a = p1.groupValues[1]
                val b = p1.groupValues[2]
                "${a}到$b"}
        17 -> { p1 as MatchResult
                val raw = p1.value
                val nRaw = p1.groupValues[1]
                val n = ChineseNumbers.parseChineseNumber(nRaw)
                if (n != null) {
                    "${ChineseNumbers.toChinese(n)}节"
                } else {
                    raw
                }}
        18 -> { p1 as String
                Pattern.quote(p1)}
        19 -> { p1 as String
                Pattern.quote(p1)}
        20 -> { p1 as MatchResult
                val raw = p1.value
                val nameRaw = p1.groupValues[1]
                val firstRaw = p1.groupValues[2]
                val lastRaw = p1.groupValues[3]
                val name = ChineseNumbers.parseChineseNumber(nameRaw)
                val first = ChineseNumbers.parseChineseNumber(firstRaw)
                val last = ChineseNumbers.parseChineseNumber(lastRaw)
                if (name != null && first != null) {
                    if (last != null && last < first) {
                        raw
                    } else {
                        // last goes first and may be null; name and first are non-null here.
                        ChineseNumbers.formatSuffixRange(last, name, first)
                    }
                } else {
                    raw
                }}
        // A null outcome is not a SaveFailure, so it yields true.
        21 -> { (p1 as SaveOutcome?) !is SaveFailure }
        // Renders a half-open range: first 2 and second 5 become [2, 5).
        22 -> { p1 as RangePart
                val start = p1.first
                val end = p1.second
                "[$start, $end)"}
        23 -> { val list = p1 as List<*>
                // The list needs at least four entries, or get throws IndexOutOfBoundsException.
                val restore = TextSavers.partSaver.restore as (Any) -> Any?
                // A stored false or null stands for an absent part
                val first = list[0]
                val firstPart = if (first == false || first == null) null else restore(first) as SavedPart?
                val second = list[1]
                val secondPart = if (second == false || second == null) null else restore(second) as SavedPart?
                val third = list[2]
                val thirdPart = if (third == false || third == null) null else restore(third) as SavedPart?
                val fourth = list[3]
                val fourthPart = if (fourth == false || fourth == null) null else restore(fourth) as SavedPart?
                TextQuad(firstPart, secondPart, thirdPart, fourthPart)}
        24 -> { val list = p1 as List<*>
                // Index 1 holds the nested list and index 0 the required string; a null string
                // throws via !!.
                val carriedRaw = list[1]
                val carried = if (carriedRaw == false || carriedRaw == null) null
                    else (TextSavers.listSaver.restore as (Any) -> Any?)(carriedRaw) as List<*>?
                val first = list[0] as String?
                SavedList(carried, first!!)}
        25 -> { p1 as Int
                IntLength(p1)}
        26 -> { p1 as List<*>
                // Entries may be any Number, so a stored Int or Double both become Float.
                val first = p1[0] as Number
                val second = p1[1] as Number
                FloatPair(first.toFloat(), second.toFloat())}
        27 -> { val list = p1 as List<*>
                val restore = TextSavers.pointSaver.restoreValue
                // Both entries must restore to a non-null TimePoint; a null entry throws
                // NullPointerException instead of producing a range.
                val first = list[0]
                val start = (if (first != null) restore(first) as TimePoint? else null)!!.millis
                val second = list[1]
                val end = (if (second != null) restore(second) as TimePoint? else null)!!.millis
                LongRange(start, end)}
        28 -> { p1 as Int
                FontWeight(p1)}
        else -> { p1 as Float
                FloatLength(p1)}
    }
}
