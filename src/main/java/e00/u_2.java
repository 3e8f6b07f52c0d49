/*
 * One factory whose id picks what invoke builds: element serializers wrapped in px.d_2, enum and
 * key-value serializers, the current time, offset and year-month formatters, or three date formats
 * from fx builders. Each call builds a new object. Ids that share a case body, such as 2 and 7, 15
 * and 16, or 23 to 26, give equal but separate instances.
 */
package e00;

import app.constants.DataStatus;
import constants.DownloadStatus;
import constants.HighlightColorType;

import app.entity.AssociatedObjectSerializer;
import app.entity.BindInfoSerializer;
import app.entity.BookCatalogEntitySerializer;
import app.entity.QrLoginAccountSerializer;
import app.entity.ResourceInfoEntitySerializer;

import app.time.format.a0_2;
import app.time.format.b0_2;
import app.time.format.y_2;

import java.time.format.DateTimeFormatterBuilder;
import java.time.format.SignStyle;
import java.time.temporal.ChronoField;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.model.APIServerEntitySerializer;

import px.c1_2;
import px.g0_2;
import px.r1_2;

import speech.SpeechTtsVoiceSerializer;

import entity.store.serializers.AuthorEntitySerializer;
import entity.store.serializers.CategoryEntitySerializer;
import entity.store.serializers.ResourceAttributeEntitySerializer;
import entity.store.serializers.TrialTocNodeEntitySerializer;

// Lazily created values, chosen by id.
public final class u_2 implements Function0 {
    /**
     * Fixed at construction and read on every invoke; ids outside 0 to 28, negatives included,
     * fall to the default branch.
     */
    public final int a;

    public u_2(int id) {
        a = id;
    }

    @Override
    public final Object invoke() {
        switch (a) {
            case 0:
                return w_2.a();
            case 1:
                return new px.d_2(BookCatalogEntitySerializer.INSTANCE, 0);
            case 2:
                return new px.d_2(AuthorEntitySerializer.INSTANCE, 0);
            case 3:
                // Delegates to the DataStatus companion instead of building a new serializer.
                return DataStatus.Companion.serializer();
            case 4:
                // Builds an enum serializer from a serial name string and the current values()
                // array, so constants are matched in declaration order. Case 6 does the same for
                // HighlightColorType.
                return c1_2.f("com.pelnetec.talnenia.constants.DownloadStatus", DownloadStatus.values());
            case 5:
                return new px.d_2(AssociatedObjectSerializer.INSTANCE, 0);
            case 6:
                return c1_2.f("com.pelnetec.talnenia.constants.HighlightColorType", HighlightColorType.values());
            case 7:
                return new px.d_2(AuthorEntitySerializer.INSTANCE, 0);
            case 8:
                return new px.d_2(CategoryEntitySerializer.INSTANCE, 0);
            case 9:
                return new px.d_2(ResourceAttributeEntitySerializer.INSTANCE, 0);
            case 10:
                return new px.d_2(TrialTocNodeEntitySerializer.INSTANCE, 0);
            case 11:
                return new px.d_2(QrLoginAccountSerializer.INSTANCE, 0);
            case 12:
                return new px.d_2(ResourceInfoEntitySerializer.INSTANCE, 0);
            case 13:
                // Elements may be null here, since BindInfoSerializer is wrapped as nullable
                // before the px.d_2 wrap.
                return new px.d_2(kotlinx.serialization.builtins.BuiltinSerializersKt.getNullable(BindInfoSerializer.INSTANCE), 0);
            case 14:
                return new px.d_2(r1_2.a, 0);
            case 15:
                {
                    r1_2 stringSerializer = r1_2.a;
                    // Passes the same string serializer in both positions, with flag 1; case 16
                    // builds an identical value.
                    return new g0_2(stringSerializer, stringSerializer, 1);
                }
            case 16:
                {
                    r1_2 stringSerializer = r1_2.a;
                    return new g0_2(stringSerializer, stringSerializer, 1);
                }
            case 17:
                {
                    TimeZone timeZone = ls.a_2.a;
                    // Returns a boxed Long taken when invoke runs, not at construction, so each
                    // call gives a fresh timestamp.
                    return System.currentTimeMillis();
                }
            case 18:
                return new px.d_2(SpeechTtsVoiceSerializer.INSTANCE, 0);
            case 19:
                // Parses offset ids such as +05:30 or Z, with letters matched in any case.
                return new DateTimeFormatterBuilder().parseCaseInsensitive().appendOffsetId().toFormatter();
            case 20:
                // Prints +05:30 as +0530, minutes and seconds appearing only when non-zero, and
                // prints a zero offset as Z.
                return new DateTimeFormatterBuilder().parseCaseInsensitive().appendOffset("+HHmmss", "Z").toFormatter();
            case 21:
                // Prints +05:30 as +0530 and a zero offset as +0000.
                return new DateTimeFormatterBuilder().parseCaseInsensitive().appendOffset("+HHMM", "+0000")
                        .toFormatter();
            case 22:
                // The year takes 4 to 10 digits, and EXCEEDS_PAD adds a sign only for years wider
                // than four digits. The month always takes two digits.
                return new DateTimeFormatterBuilder().parseCaseInsensitive()
                        .appendValue(ChronoField.YEAR, 4, 10, SignStyle.EXCEEDS_PAD).appendLiteral('-')
                        .appendValue(ChronoField.MONTH_OF_YEAR, 2).toFormatter();
            case 23:
                return new px.d_2(APIServerEntitySerializer.INSTANCE, 0);
            case 24:
                return new px.d_2(APIServerEntitySerializer.INSTANCE, 0);
            case 25:
                return new px.d_2(APIServerEntitySerializer.INSTANCE, 0);
            case 26:
                return new px.d_2(APIServerEntitySerializer.INSTANCE, 0);
            case 27:
                {
                    // Adds three fields from n_2.d, n_2.e and l.f with a '-' between each, then
                    // wraps the built format in y_2.
                    fx.x_2 builder = new fx.x_2(new hx.c_2());
                    fx.n_2.d(builder);
                    com.bumptech.glide.d_2.Q(builder, '-');
                    fx.n_2.e(builder);
                    com.bumptech.glide.d_2.Q(builder, '-');
                    fx.l.f(builder);
                    Unit unit = Unit.INSTANCE;
                    return new y_2(builder.build());
                }
            case 28:
                {
                    // Same three fields as case 27, but with no separators between them.
                    fx.x_2 builder = new fx.x_2(new hx.c_2());
                    fx.n_2.d(builder);
                    fx.n_2.e(builder);
                    fx.l.f(builder);
                    Unit unit = Unit.INSTANCE;
                    return new y_2(builder.build());
                }
            default:
                {
                    // The field setup comes from f3.c0_2 with id 29, applied to an a0_2 builder
                    // before the result is wrapped in b0_2.
                    f3.c0_2 configurator = new f3.c0_2(29);
                    fx.b_2 builder = new a0_2(new hx.c_2());
                    configurator.invoke(builder);
                    return new b0_2(builder.build());
                }
        }
    }
}
