package app.time.format

import com.stripe.android.core.exception.APIConnectionException
import format.BasicFormat
import interaction.ActionHolder
import semantics.SemanticsProperties
import semantics.SemanticsReceiver

/**
 * Cases of FormatLambda that nothing in the app builds (only 27, 28 and 29 are built); moved out
 * unchanged: they are copies of kotlinx-datetime's format-builder internals (cases 0, 1 and 3 to
 * 13, which build each other), Stripe's APIConnectionException factory (15) and Compose semantics
 * (26), or need interaction.ActionHolder (14); DateTimeBuilder, TimeBuilder, AvailabilityStatus,
 * BasicFormat, SecondDirective, FractionDirective, Padding and the d_2.Q/a0 helpers exist nowhere.
 * The header comment of invoke was:
 * Cases 0 to 13 pass builder parts around. Some cases hand a new instance to another case: 3
 * to 4, 8 to 11 to 5, and 10 to 12 to 13 to 6.
 */
private class FormatLambdaPending(val caseId: Int) {
    fun invoke(p1: Any?): Any? = when (caseId) {
        0 -> {
            com.bumptech.glide.d_2.Q(p1 as DateTimeBuilder, 't')
            Unit
        }

        1 -> {
            com.bumptech.glide.d_2.Q(p1 as DateTimeBuilder, 'T')
            Unit
        }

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

        26 -> {
            (p1 as SemanticsReceiver).set(SemanticsProperties.markerKey, Unit)
            Unit
        }

        else -> throw IllegalArgumentException("case $caseId")
    }
}
