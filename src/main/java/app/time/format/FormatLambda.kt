/*
 * Runs one single-argument function chosen by caseId. Several cases only return Unit, and one also
 * shows the full TTS player. Others trim a nullable string, build a center-cropped ImageView from
 * a Context, return an Int unchanged or read an option's key.
 */
package app.time.format

import android.content.Context
import android.widget.ImageView
import app.tts2.SimpleOptionItem
import app.tts2.TtsUiCoordinator
import kotlin.Unit

/**
 * Function whose behaviour is chosen by [caseId].
 */
class FormatLambda(val caseId: Int) : Function1<Any?, Any?> {
    /**
     * Cases 0, 1, 3 to 15 and 26 were moved to FormatLambdaPending.kt: nothing builds them.
     */
    override fun invoke(p1: Any?): Any? = when (caseId) {
        2 ->
            Unit

        16 ->
            (p1 as String?)?.trim()

        17 ->
            ImageView(p1 as Context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

        18 -> {
            TtsUiCoordinator.setFullPlayerVisible(true)
            Unit
        }

        19 -> Unit

        20 -> Unit

        21 -> Unit

        22 -> Unit

        23 ->
            p1 as Int

        24 ->
            ImageView(p1 as Context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

        25 ->
            (p1 as SimpleOptionItem).key

        27 -> Unit

        28 -> Unit

        else -> {
            // Any case id not listed above reads p1 as a regex match and turns group 1 into a CSS
            // alignment. "Right" in any letter case gives "text-align:end", and any other value
            // gives "text-align:start".
            val match = p1 as MatchResult
            val direction = match.groupValues[1]

            buildString {
                append("text-align:")
                append(
                    if (direction.equals("right", ignoreCase = true)) {
                        "end"
                    } else {
                        "start"
                    }
                )
            }
        }
    }
}
