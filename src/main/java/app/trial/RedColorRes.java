/*
 * Colour resource for ds_red_07_light. All instances are equal and all hash from
 * R.color.ds_red_07_light, so any two are interchangeable.
 */
package app.trial;

import com.pelnetec.talnenia.R;
import styling.CoroutineIntrinsics;

public final class RedColorRes extends CoroutineIntrinsics {
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof RedColorRes;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(R.color.ds_red_07_light);
    }

    @Override
    public final String toString() {
        return "ColorRes(colorRes=2131099943)";
    }
}
