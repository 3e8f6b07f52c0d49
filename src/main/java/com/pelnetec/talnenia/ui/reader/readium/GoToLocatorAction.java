package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.jvm.functions.Function0;

public final class GoToLocatorAction implements Function0 {
    public final int kind;
    public final ReaderNavigator navigator;
    public final i00.y_2 locator;

    public GoToLocatorAction(ReaderNavigator navigator, i00.y_2 locator, int k) {
        this.kind = k;
        this.navigator = navigator;
        this.locator = locator;
    }

    @Override
    public final Object invoke() {
        boolean success;
        // Every kind does the same thing: go to the stored locator with the flag true.
        switch (this.kind) {
            case 0: {
                final i00.y_2 locator = this.locator;
                success = this.navigator.goToLocator(locator, true);
                break;
            }
            case 1: {
                final i00.y_2 locator = this.locator;
                success = this.navigator.goToLocator(locator, true);
                break;
            }
            default: {
                i00.y_2 locator = this.locator;
                success = this.navigator.goToLocator(locator, true);
                break;
            }
        }
        // The result is boxed to Boolean, since Function0 returns Object. It is true only if
        // goToLocator succeeded.
        return success;
    }
}
