/*
 * Theme attribute for error text. Every instance equals every other and all hash from
 * R.attr.theme_wd_text_error, so any two are interchangeable as map keys.
 */
package app.trial;

import com.pelnetec.talnenia.R;
import styling.CoroutineIntrinsics;

public final class ErrorThemeAttr extends CoroutineIntrinsics {
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ErrorThemeAttr;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(R.attr.theme_wd_text_error);
    }

    @Override
    public final String toString() {
        return "ThemeAttr(attrRes=2130970416)";
    }
}
