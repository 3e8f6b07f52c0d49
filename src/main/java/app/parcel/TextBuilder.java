package app.parcel;

import app.text2.TextUtils2;
import io.ktor.client.request.HttpRequestBuilder;
import io.ktor.http.URLBuilder;
import io.ktor.http.URLParserKt;
import io.ktor.util.reflect.TypeInfo;
import java.lang.reflect.Type;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KType;

/**
 * Small string-building helpers shared by the data classes' toString methods and the request
 * builders: each joins its pieces in the order that the text reads, as "prefix" + value + "label" +
 * value + "suffix".
 */
public final class TextBuilder {
    private TextBuilder() {
    }

    private static StringBuilder join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }

    // ---- builders left open for the caller to go on appending ----

    public static StringBuilder start(String prefix, String first, String label, String second, String nextLabel) {
        return join(prefix, first, label, second, nextLabel);
    }

    public static StringBuilder startBuilder(String prefix, String first, String label, String second, String nextLabel) {
        return join(prefix, first, label, second, nextLabel);
    }

    public static StringBuilder create(String prefix, Object first, String label, Object second, String nextLabel) {
        return join(prefix, first, label, second, nextLabel);
    }

    public static StringBuilder begin(String prefix, Object first, String label, Object second, String nextLabel) {
        return join(prefix, first, label, second, nextLabel);
    }

    public static StringBuilder newBuilder(String prefix, String first, String label, long second) {
        return join(prefix, first, label, second);
    }

    public static StringBuilder concat(String prefix, Object first, String label, Object second) {
        return join(prefix, first, label, second);
    }

    public static StringBuilder startWith(String prefix, String value, String suffix) {
        return join(prefix, value, suffix);
    }

    public static void appendIntThenLong(StringBuilder builder, int first, String label, long second) {
        builder.append(first);
        builder.append(label);
        builder.append(second);
    }

    // ---- finished strings ----

    /** prefix + first + label + second + suffix. */
    public static String concat(String prefix, String first, String label, String second, String suffix) {
        return join(prefix, first, label, second, suffix).toString();
    }

    /** prefix + first + label + second + suffix, the two values given first. */
    public static String concat(String prefix, int first, int second, String label, String suffix) {
        return join(prefix, first, label, second, suffix).toString();
    }

    /** prefix + value. */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    /** prefix + first + label + second + suffix, the two values given first. */
    public static String build(String prefix, Object first, Object second, String label, String suffix) {
        return join(prefix, first, label, second, suffix).toString();
    }

    /** prefix + first + label + second + suffix, the two values given first. */
    public static String format(String prefix, Object first, Object second, String label, String suffix) {
        return join(prefix, first, label, second, suffix).toString();
    }

    /** prefix + first + label + second + suffix, the two values given first. */
    public static String joinPair(String prefix, Object first, Object second, String label, String suffix) {
        return join(prefix, first, label, second, suffix).toString();
    }

    public static String buildMessage(String prefix, String first, String label, String second, String suffix) {
        return join(prefix, first, label, second, suffix).toString();
    }

    public static String concatFields(String first, String second, String third, String fourth) {
        return TextUtils2.concatFour(first, second, third, fourth);
    }

    public static String wrapLong(String prefix, long value, String suffix) {
        return join(prefix, value, suffix).toString();
    }

    /** prefix + value. */
    public static String appendNumber(int value, String prefix) {
        return prefix + value;
    }

    /** prefix + value. */
    public static String prefixed(Object value, String prefix) {
        return prefix + value;
    }

    /** label + value. */
    public static String withLabel(Object value, String label) {
        return label + value;
    }

    /** Appends the last value and the closing text, and returns the whole text. */
    public static String finish(StringBuilder builder, int value, char end) {
        builder.append(value);
        builder.append(end);
        return builder.toString();
    }

    /** Appends the last value and then suffix, and returns the whole text. */
    public static String appendBoolean(String suffix, StringBuilder builder, boolean value) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** Appends the last value and then suffix, and returns the whole text. */
    public static String appendAndClose(String suffix, StringBuilder builder, boolean value) {
        return appendBoolean(suffix, builder, value);
    }

    /** Appends the last value and then suffix, and returns the whole text. */
    public static String appendLast(String suffix, StringBuilder builder, boolean value) {
        return appendBoolean(suffix, builder, value);
    }

    // ---- request URLs and body types ----

    /** Points url at base + path (the path is joined to the base as text). */
    public static void appendPath(String base, String path, URLBuilder url) {
        URLParserKt.takeFrom(url, base + path);
    }

    /** Same as {@link #appendPath}. */
    public static void setUrl(String base, String path, URLBuilder url) {
        URLParserKt.takeFrom(url, base + path);
    }

    /** Same as {@link #appendPath}. */
    public static void applyUrl(String base, String path, URLBuilder url) {
        URLParserKt.takeFrom(url, base + path);
    }

    /** Records the type of the request body, which the serializer reads when the body is sent. */
    public static void setBodyTypeInfo(Class<?> type, Type javaType, KType kotlinType, HttpRequestBuilder builder) {
        builder.setBodyType(new TypeInfo(JvmClassMappingKt.getKotlinClass(type), javaType, kotlinType));
    }
}
