package app.diagnostics2;

import android.app.Activity;
import android.util.TypedValue;

import app.qrlogin.ComposableLambdaDispatcher;

public abstract class ThemeAttributes {
    public static final o1.j_2 cache = new o1.j_2(new ComposableLambdaDispatcher(8), -1922907988, false);

    /**
     * The attribute is resolved with references followed. When it is not found, data keeps the
     * TypedValue default.
     */
    public static final long resolveAttributeValue(Activity activity, int i) {
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(i, typedValue, true);
        return b2.e0_2.c(typedValue.data);
    }
}
