/*
 * Holds a cached composable lambda and resolves a theme attribute of an Activity to a Compose
 * Color. The data int is read as ARGB; if the attribute does not resolve, data stays 0, which
 * gives transparent.
 */
package app.diagnostics2;

import android.app.Activity;
import android.util.TypedValue;

import app.qrlogin.ComposableLambdaDispatcher;

public abstract class ThemeAttributes {
    public static final androidx.compose.runtime.internal.ComposableLambda cache = androidx.compose.runtime.internal.ComposableLambdaKt.composableLambdaInstance(-1922907988, false, new ComposableLambdaDispatcher(8));

    public static final long resolveAttributeValue(Activity activity, int i) {
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(i, typedValue, true);
        return androidx.compose.ui.graphics.ColorKt.Color(typedValue.data);
    }
}
