// Stand-in for Microsoft Clarity (session recording and analytics SDK), which can't be had here.
// Nothing is recorded, so there is nothing to mask: the views are only remembered as masked.
package com.microsoft.clarity;

import android.view.View;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class Clarity {
    private static final Map<View, Boolean> masked = Collections.synchronizedMap(new WeakHashMap<>());

    private Clarity() {
    }

    /** Marks a view as masked in recordings. Returns true when the view was accepted. */
    public static boolean maskView(View view) {
        if (view == null) {
            return false;
        }
        masked.put(view, Boolean.TRUE);
        return true;
    }
}
