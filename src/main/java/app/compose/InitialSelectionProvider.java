/*
 * Zero-argument function that, on every call, packs one fixed integer through ViewBounds.packValue
 * and wraps the result in a new PackedValue.
 */
package app.compose;

import app.render.PackedValue;
import app.render.ViewBounds;

import kotlin.jvm.functions.Function0;

/**
 * 返回由固定整数值生成的 PackedValue。
 */
public final class InitialSelectionProvider implements Function0 {

    public static final InitialSelectionProvider INSTANCE = new InitialSelectionProvider();

    @Override
    public final Object invoke() {
        long c = ViewBounds.packValue(1308617531);
        return new PackedValue(c);
    }
}
