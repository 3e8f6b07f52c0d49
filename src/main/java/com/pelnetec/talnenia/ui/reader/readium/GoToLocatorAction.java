/*
 * Deferred navigation action: invoking it asks the navigator to go to the stored locator and
 * returns the outcome as the Function0 result.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import direction.Locator;
import kotlin.jvm.functions.Function0;

public final class GoToLocatorAction implements Function0 {
    public final int kind;
    public final ReaderNavigator navigator;
    public final Locator locator;

    public GoToLocatorAction(ReaderNavigator navigator, Locator locator, int k) {
        this.kind = k;
        this.navigator = navigator;
        this.locator = locator;
    }

    @Override
    public final Object invoke() {
        boolean success;
        // Each kind, 0, 1 or any other, takes the same path and calls goToLocator with the stored
        // locator and true, so kind does not change the result.
        switch (this.kind) {
            case 0: {
                final Locator locator = this.locator;
                success = this.navigator.goToLocator(locator, true);
                break;
            }
            case 1: {
                final Locator locator = this.locator;
                success = this.navigator.goToLocator(locator, true);
                break;
            }
            default: {
                Locator locator = this.locator;
                success = this.navigator.goToLocator(locator, true);
                break;
            }
        }
        // The boolean is autoboxed, so callers receive a Boolean.
        return success;
    }
}
