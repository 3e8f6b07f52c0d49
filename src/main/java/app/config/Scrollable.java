/*
 * Contract for something that can be scrolled: feed a raw delta directly, run a scroll block under
 * a MutatePriority, and report whether a scroll is in progress. Both can-scroll checks default to
 * true.
 */
package app.config;

import androidx.compose.foundation.MutatePriority;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.jvm.functions.Function2;

public interface Scrollable {

    default boolean canScrollForward() {
        return true;
    }

    default boolean canScrollBackward() {
        return true;
    }

    float dispatchRawDelta(float f);

    boolean isScrollInProgress();

    Object scroll(MutatePriority mutatePriority, Function2 block, ContinuationImpl completion);
}
