package app.time.format

import android.content.Context
import android.widget.ImageView
import com.stripe.android.core.exception.APIConnectionException
import format.BasicFormat
import interaction.ActionHolder
import app.tts2.SimpleOptionItem
import app.tts2.TtsUiCoordinator
import semantics.SemanticsProperties
import semantics.SemanticsReceiver
import kotlin.Unit

/**
 * Function whose behaviour is chosen by [caseId]; most cases add parts to a date-time format builder.
 */
class FormatLambda(val caseId: Int) : Function1<Any?, Any?> {
    /**
     * Cases 0 to 13 pass builder parts around. Some cases hand a new instance to another case: 3
     * to 4, 8 to 11 to 5, and 10 to 12 to 13 to 6.
     */
    override fun invoke(p1: Any?): Any? = when (caseId) {
        0 -> {
            com.bumptech.glide.d_2.Q(p1 as DateTimeBuilder, 't')
            Unit
        }

        1 -> {
            com.bumptech.glide.d_2.Q(p1 as DateTimeBuilder, 'T')
            Unit
        }

        // Cases 2, 19 to 22, 27 and 28 do nothing and return Unit.
        2 ->
            Unit

        // Adds zero-padded seconds, with case 4 handed over for the fraction.
        3 -> {
            val builder = p1 as TimeBuilder
            com.bumptech.glide.d_2.Q(builder, ':')
            (builder as AvailabilityStatus).addFormat(BasicFormat(SecondDirective(Padding.ZERO)))
            com.bumptech.glide.d_2.a0(builder, "", FormatLambda(4))
            Unit
        }

        4 -> {
            val builder = p1 as TimeBuilder
            com.bumptech.glide.d_2.Q(builder, '.')
            (builder as AvailabilityStatus).addFormat(BasicFormat(FractionDirective()))
            Unit
        }

        5 -> {
            val builder = p1 as OffsetPatternBuilder
            com.bumptech.glide.d_2.Q(builder, ':')
            OffsetPatternBuilder.appendSeconds(builder)
            Unit
        }

        6 -> {
            val builder = p1 as OffsetPatternBuilder
            OffsetPatternBuilder.appendSeconds(builder)
            Unit
        }

        7 -> {
            (p1 as OffsetPatternBuilder).appendLiteral("z")
            Unit
        }

        8 -> {
            com.bumptech.glide.d_2.a0(p1 as OffsetPatternBuilder, "Z", FormatLambda(11))
            Unit
        }

        9 -> {
            (p1 as OffsetPatternBuilder).appendLiteral("z")
            Unit
        }

        10 -> {
            com.bumptech.glide.d_2.a0(p1 as OffsetPatternBuilder, "Z", FormatLambda(12))
            Unit
        }

        // Hours, then minutes, with case 5 handed over for seconds.
        11 -> {
            val builder = p1 as OffsetPatternBuilder
            OffsetPatternBuilder.appendHours(builder)
            com.bumptech.glide.d_2.Q(builder, ':')
            OffsetPatternBuilder.appendMinutes(builder)
            com.bumptech.glide.d_2.a0(builder, "", FormatLambda(5))
            Unit
        }

        // Hours only here. Minutes come via case 13, and seconds via case 6.
        12 -> {
            val builder = p1 as OffsetPatternBuilder
            OffsetPatternBuilder.appendHours(builder)
            com.bumptech.glide.d_2.a0(builder, "", FormatLambda(13))
            Unit
        }

        13 -> {
            val builder = p1 as OffsetPatternBuilder
            OffsetPatternBuilder.appendMinutes(builder)
            com.bumptech.glide.d_2.a0(builder, "", FormatLambda(6))
            Unit
        }

        14 -> {
            (p1 as ActionHolder).action?.invoke()
            Unit
        }

        15 ->
            APIConnectionException.Companion.a(p1 as String)

        // A null input stays null instead of throwing.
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

        // Returns the argument unchanged. A non-Int argument throws ClassCastException.
        23 ->
            p1 as Int

        24 ->
            ImageView(p1 as Context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

        25 ->
            (p1 as SimpleOptionItem).key

        26 -> {
            (p1 as SemanticsReceiver).set(SemanticsProperties.markerKey, Unit)
            Unit
        }

        27 -> Unit

        28 -> Unit

        else -> {
            val match = p1 as MatchResult
            // The first capture group decides. "right" in any letter case gives "text-align:end",
            // and anything else, empty included, gives "text-align:start".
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
