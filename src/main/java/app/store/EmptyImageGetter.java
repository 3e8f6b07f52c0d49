/*
 * Html.ImageGetter that returns a transparent, zero-size drawable for every source string, so
 * images in rendered HTML take no space.
 */
package app.store;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

public final class EmptyImageGetter implements Html.ImageGetter {
    @Override
    public final Drawable getDrawable(String s) {
        Drawable drawable = new ColorDrawable(0);
        // With zero bounds the drawable takes no space in the laid-out text.
        drawable.setBounds(0, 0, 0, 0);
        return drawable;
    }
}
