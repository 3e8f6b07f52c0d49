/*
 * Holds two prebuilt composable entries, wrapping SectionFieldContent and ComposeSwitchLambda3(6),
 * plus an integer offset helper.
 */
package app.ui.compose;

import app.ui.ComposeSwitchLambda3;

import app.lambda.ComposableEvent;

public abstract class SectionLambdas {

    /**
     * For example, length 10, time 4 and currentPosition 20 give 6 without forceWrap and 10 with
     * it. When time is at or past currentPosition, the result is 0 with forceWrap and
     * currentPosition - time otherwise.
     */
    public static final int coerceOffset(int length, int time, int currentPosition, boolean forceWrap) {
        if (time >= currentPosition) {
            if (forceWrap) return 0;
            return currentPosition - time;
        }
        if (!forceWrap ? time <= length : currentPosition - time > length) {
            if (!forceWrap) {
                return length - time;
            }
        } else {
            if (forceWrap ? time > length : currentPosition - time <= length) {
                if (!forceWrap) {
                    return 0;
                }
                return currentPosition - time;
            }
            if (forceWrap) {
                return length - time;
            }
        }
        return length;
    }

    public static final ComposableEvent sectionContentLambda = new ComposableEvent(
            new SectionFieldContent(), -1571120048, false
    );
    public static final ComposableEvent placeholderLambda = new ComposableEvent(
            new ComposeSwitchLambda3(6), -1455401925, false
    );
}
