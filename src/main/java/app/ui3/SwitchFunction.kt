/*
 * Packs many small single-argument callbacks into one function type. The caseIndex fixed at
 * construction picks the branch that invoke runs. Each branch casts its untyped argument to the
 * type it expects, so a wrong argument throws ClassCastException. The branches create and stop a
 * loading spinner, move a redeem state between confirm statuses, compute selection ranges relative
 * to the cursor, build slider and link-style values, and format strings. The secondary constructor
 * ignores its argument and selects branch 25.
 */
package app.ui3

import android.content.Context
import android.graphics.drawable.Animatable
import android.view.View
import app.arrays.ArrayConversions
import app.collections.CollectionUtils
import app.collections.EmptyMapping
import app.css.Href
import app.dispatch.ActionDispatcher
import app.dispatch.ComposeTheme
import app.dispatch3.InputActionScope
import app.dispatch3.SelectionRange
import app.epub.FlagHelper
import app.layout.PlacementArea
import app.talnenia.functions.MatchData
import app.talnenia.functions.MatchResult
import app.publication.ArtifactHolder
import redeem.ConfirmStatus
import redeem.RedeemBookUiState
import app.scroll.LayoutOrientation
import app.search2.ReadiumSearchService
import app.search2.SearchOptions
import app.compose.SliderRange
import app.state.TextBreaks
import app.text.SelectionContext
import app.text2.AnnotatedLink
import app.text2.AnnotatedRange
import app.callbacks.ComposeLambdaWrapper
import app.text2.TextLayoutOutcome
import ui.toast.ToastUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.LoadingProgressView
import java.util.Locale

class SwitchFunction(@JvmField val caseIndex: Int) : (Any?) -> Any? {

    constructor(flag: FlagHelper) : this(25)

    override fun invoke(p: Any?): Any? = when (caseIndex) {
        0 -> {
            // Creates the spinner view with no attribute set, removes its padding and hides it
            // from accessibility services, then returns the view.
            LoadingProgressView(p as Context, null).apply {
                setPadding(0, 0, 0, 0)
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
        }
        1 -> {
            // Stops the spinner's animation; the cast throws if its indeterminate drawable is not
            // Animatable.
            val progress = (
                (p as LoadingProgressView).indeterminateDrawable
            ) as Animatable
            progress.stop()
        }
        // Each redeem branch returns a copy in which only confirmStatus changes: indices 2 and 4
        // to 9 reset it to IDLE, 3 sets REDEEMING and 10 sets SUCCEEDED.
        2 -> (p as RedeemBookUiState).copy(confirmStatus = ConfirmStatus.IDLE)
        3 -> (p as RedeemBookUiState).copy(confirmStatus = ConfirmStatus.REDEEMING)
        4, 5, 6, 7, 8, 9 -> (p as RedeemBookUiState).copy(confirmStatus = ConfirmStatus.IDLE)
        10 -> (p as RedeemBookUiState).copy(confirmStatus = ConfirmStatus.SUCCEEDED)
        // These branches only check the argument's type and return Unit.
        11, 12 -> {
            p as TextLayoutOutcome
            Unit
        }
        13, 14 -> {
            p as PlacementArea
            Unit
        }
        15 -> {
            p as InputActionScope
            Unit
        }
        16 -> {
            val match = p as SelectionContext
            val text = match.annotated.text
            val start = match.selection.toInt()
            // Offset of the character boundary before the cursor, or -1 at the start.
            val mobileCoral = if (start > 0) {
                // Example: with the cursor at 5 and a finder that returns 3, the range reaches 5 -
                // 3 = 2 characters back. With no finder, or with a negative result, the step falls
                // back to one code point back, so a surrogate pair counts as a single step.
                val finder = TextBreaks.boundaryFinder()
                if (finder == null) {
                    Character.offsetByCodePoints(text, start, -1)
                } else {
                    finder.previousBoundary(text, start - 1).takeIf { it >= 0 }
                        ?: Character.offsetByCodePoints(text, start, -1)
                }
            } else {
                -1
            }
            // A result of -1 (cursor at 0) gives null, meaning no range; otherwise the backward
            // distance goes in the first slot and the second slot is zero.
            mobileCoral.takeIf { it != -1 }?.let { index ->
                SelectionRange(match.selection.toInt() - index, 0)
            }
        }
        17 -> {
            val match = p as SelectionContext
            val text = match.annotated.text
            val start = match.selection.toInt()
            // A -1 from nextBoundary gives null; otherwise the forward distance goes in the second
            // slot, so cursor 4 and boundary 6 give SelectionRange(0, 2).
            val charCountToCross = TextBreaks.nextBoundary(start, text)
            charCountToCross.takeIf { it != -1 }?.let { endCharIndex ->
                SelectionRange(0, endCharIndex - match.selection.toInt())
            }
        }
        // The word and line branches follow the same pattern: a null offset gives null, backward
        // moves put cursor minus offset first, and forward moves put offset minus cursor second.
        18 -> {
            val match = p as SelectionContext
            match.previousWordOffset()?.toInt()?.let { wordOffset ->
                SelectionRange(match.selection.toInt() - wordOffset, 0)
            }
        }
        19 -> {
            val match = p as SelectionContext
            match.nextWordOffset()?.toInt()?.let { wordEnd ->
                SelectionRange(0, wordEnd - match.selection.toInt())
            }
        }
        20 -> {
            val match = p as SelectionContext
            match.lineStartOffset()?.toInt()?.let { sentenceOffset ->
                SelectionRange(match.selection.toInt() - sentenceOffset, 0)
            }
        }
        21 -> {
            val match = p as SelectionContext
            match.lineEndOffset()?.toInt()?.let { sentenceEnd ->
                SelectionRange(0, sentenceEnd - match.selection.toInt())
            }
        }
        22 -> {
            val values = p as List<*>
            // Expects a list with a Float at index 0 and a Boolean at index 1, where true selects
            // vertical; a shorter list throws IndexOutOfBoundsException.
            val orientation = if (values[1] as Boolean) LayoutOrientation.Vertical
            else LayoutOrientation.Horizontal
            SliderRange(orientation, values[0] as Float)
        }
        23 -> {
            val current = p as AnnotatedRange
            // Counts as a styled link only when the item is a ComposeLambdaWrapper whose link
            // styles set at least one of the four states; null styles make the comparison false.
            val hasExistingLink = (current.item as? ComposeLambdaWrapper)
                ?.linkStyles()
                ?.let {
                    it.style != null || it.focusedStyle != null || it.hoveredStyle != null || it.pressedStyle != null
                } == true

            if (hasExistingLink) {
                // Keeps the original range and adds a second one over the same span with the base
                // style, or with an empty AnnotatedLink when only another state's style is set.
                val currentLink = (current.item as ComposeLambdaWrapper).linkStyles()
                ArrayConversions.toList(
                    arrayOf(
                        current,
                        AnnotatedRange(
                            currentLink?.style ?: AnnotatedLink(),
                            current.start,
                            current.end,
                        ),
                    ),
                )
            } else {
                ArrayConversions.toList(arrayOf(current))
            }
        }
        24 -> {
            val dispatcher = p as ActionDispatcher
            // Stores Unit under the marker key in the dispatcher.
            dispatcher.set(ComposeTheme.markerKey, Unit)
            Unit
        }
        25 -> {
            val holder = p as ArtifactHolder
            val detectedLanguage = CollectionUtils.firstOrNull(holder.publication.metadata.languages) as String?
            SearchOptions(false, false, false, null, null, null, EmptyMapping.instance)
            // This new search service is what the branch returns.
            val searchService = ReadiumSearchService()
            val locale = detectedLanguage?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()
            locale.toLanguageTag()
            searchService
        }
        26 -> {
            // Prefixes the string with its length and a colon, so "abc" becomes "3:abc"; the
            // length counts UTF-16 units.
            val value = p as String
            "${value.length}:$value"
        }
        27 -> {
            // Wraps the matched value in triple braces, so name becomes {{{name}}}; the cast
            // throws for a MatchResult that is not MatchData.
            val match = p as MatchResult
            "{{{${(match as MatchData).value()}}}}"
        }
        28 -> {
            p as Throwable
            // The throwable is only type-checked; the user sees a fixed send-failed toast.
            ToastUtils.showToast(R.string.send_failed_please_check)
            Unit
        }
        else -> {
            // Any index not matched above, including negatives and values over 28, lands here and
            // formats the Href's string form as a CSS url() value.
            val href = p as Href
            "url(\"$href\")"
        }
    }
}
