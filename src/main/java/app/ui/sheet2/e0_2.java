/*
 * Wraps one insertion-ordered LinkedHashMap, created empty with each instance.
 */
package app.ui.sheet2;

import java.util.LinkedHashMap;

public final class e0_2 {
    public final LinkedHashMap a = new LinkedHashMap<>();
}
