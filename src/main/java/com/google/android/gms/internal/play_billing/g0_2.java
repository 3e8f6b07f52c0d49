package com.google.android.gms.internal.play_billing;

import app.text2.TextUtils2;
import io.ktor.client.HttpClient;
import io.ktor.client.request.HttpRequestBuilder;
import io.ktor.client.statement.HttpStatement;
import io.ktor.http.HttpMethod;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * Small shared helpers that many data classes use to build their toString/hashCode, plus a few
 * one-liners (random ids, the default-list test of the serializers, preparing a Ktor request).
 */
public final class g0_2 {
    private g0_2() {
    }

    /** Appends {@code first}, {@code text}, {@code second} and {@code next} to {@code builder}. */
    public static void B(StringBuilder builder, boolean first, String text, boolean second, String next) {
        builder.append(first);
        builder.append(text);
        builder.append(second);
        builder.append(next);
    }

    /** True when {@code value} equals the serializers' default: an empty list. */
    public static boolean C(Object value) {
        return new ArrayList<>().equals(value);
    }

    /** One hashCode step: (hash of {@code values} + {@code hash}) * {@code multiplier}. */
    public static int e(Collection<?> values, int hash, int multiplier) {
        return (values.hashCode() + hash) * multiplier;
    }

    /** {@code prefix} + {@code value} + {@code suffix}. */
    public static String g(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** Appends {@code value} and {@code suffix} to {@code builder} and returns its text. */
    public static String h(int value, String suffix, StringBuilder builder) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** {@code prefix} + {@code value}. */
    public static String i(String value, String prefix) {
        return prefix + value;
    }

    /** {@code prefix} + {@code value} + {@code suffix}. */
    public static String j(String value, String prefix, String suffix) {
        return TextUtils2.wrap(prefix, value, suffix);
    }

    /** A new random UUID as text ({@code expression} names the value for error messages). */
    public static String k(String expression) {
        return UUID.randomUUID().toString();
    }

    /** {@code prefix} + {@code value}. */
    public static String l(String prefix, Object value) {
        return prefix + value;
    }

    /** {@code prefix} + {@code value} + {@code suffix}. */
    public static String o(String prefix, String suffix, boolean value) {
        return prefix + value + suffix;
    }

    /** Appends {@code text} and {@code end} to {@code builder} and returns its text. */
    public static String q(StringBuilder builder, String text, char end) {
        builder.append(text);
        builder.append(end);
        return builder.toString();
    }

    /** Appends {@code value} and {@code end} to {@code builder} and returns its text. */
    public static String r(StringBuilder builder, boolean value, char end) {
        builder.append(value);
        builder.append(end);
        return builder.toString();
    }

    /** Checks that the parameter {@code name} is not null and returns a new empty builder. */
    public static StringBuilder s(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
        return new StringBuilder();
    }

    /** A builder holding {@code a} + {@code first} + {@code b} + {@code second} + {@code c}. */
    public static StringBuilder t(String a, boolean first, String b, boolean second, String c) {
        StringBuilder builder = new StringBuilder(a);
        builder.append(first);
        builder.append(b);
        builder.append(second);
        builder.append(c);
        return builder;
    }

    /** Sets {@code method} on {@code target} and returns the statement that sends {@code builder} with {@code client}. */
    public static HttpStatement y(HttpRequestBuilder target, HttpMethod method, HttpRequestBuilder builder, HttpClient client) {
        target.setMethod(method);
        return new HttpStatement(builder, client);
    }
}
