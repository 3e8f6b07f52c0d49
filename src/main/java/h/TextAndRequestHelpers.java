package h;

import io.ktor.client.request.HttpRequestBuilder;
import io.ktor.http.URLBuilder;
import io.ktor.http.URLParserKt;
import io.ktor.util.reflect.TypeInfo;
import java.lang.reflect.Type;
import kotlin.jvm.JvmClassMappingKt;
import java.util.Map;
import kotlin.reflect.KType;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;

/**
 * Small shared helpers: text joins for toString and messages, and two request-builder steps
 * (the url from base + path, the type of the request body).
 */
public final class TextAndRequestHelpers {
    private TextAndRequestHelpers() {
    }

    /** Puts {@code value} as a JSON string under {@code key} in {@code content}; {@code name} names the value for error messages. */
    public static void putJsonString(String value, String name, Map<String, JsonElement> content, String key) {
        content.put(key, JsonElementKt.JsonPrimitive(value));
    }

    /** {@code first} + {@code a} + {@code second} + {@code b}. */
    public static String concatTwoInts(int a, int b, String first, String second) {
        return first + a + second + b;
    }

    /** {@code prefix} + {@code value}. */
    public static String concatInt(int value, String prefix) {
        return prefix + value;
    }

    /** {@code a} + {@code b} + {@code c} + {@code d} + {@code e}. */
    public static String concatFive(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    /** Appends {@code value} and {@code suffix} to {@code builder} and returns its text. */
    public static String appendBooleanAndText(String suffix, StringBuilder builder, boolean value) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** Appends {@code value} and {@code end} to {@code builder} and returns its text. */
    public static String appendIntAndChar(StringBuilder builder, int value, char end) {
        builder.append(value);
        builder.append(end);
        return builder.toString();
    }

    /** Appends {@code first}, {@code label} and {@code second} to {@code builder}. */
    public static void appendIntTextLong(StringBuilder builder, int first, String label, long second) {
        builder.append(first);
        builder.append(label);
        builder.append(second);
    }

    /** Appends {@code label}, {@code value} and {@code next} to {@code builder}. */
    public static void appendTextLongText(StringBuilder builder, String label, long value, String next) {
        builder.append(label);
        builder.append(value);
        builder.append(next);
    }

    /** Points {@code url} at {@code base} + {@code path}. */
    public static void takeUrlFrom(String base, String path, URLBuilder url) {
        URLParserKt.takeFrom(url, base + path);
    }

    /**
     * Records the type of the request body ({@code type}, {@code javaType}, {@code kotlinType}) on
     * {@code builder}; {@code reflection} is the caller's reflection factory, not needed here.
     */
    public static void setBodyType(Object reflection, Class<?> type, Type javaType, KType kotlinType, HttpRequestBuilder builder) {
        builder.setBodyType(new TypeInfo(JvmClassMappingKt.getKotlinClass(type), javaType, kotlinType));
    }
}
