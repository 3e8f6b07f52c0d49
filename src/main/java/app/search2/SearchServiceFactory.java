/*
 * Builds a new SwitchFunction around a FlagHelper constructed with 5 on each call.
 */
package app.search2;

import app.epub.FlagHelper;
import app.ui3.SwitchFunction;

public final class SearchServiceFactory {
    public static SwitchFunction create() {
        return new SwitchFunction(new FlagHelper(5));
    }
}
