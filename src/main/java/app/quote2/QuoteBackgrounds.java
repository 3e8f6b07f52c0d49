/*
 * Holds the fixed palette of nine quote backgrounds, six light and three dark, and finds one by id
 * with a linear scan.
 */
package app.quote2;

import java.util.Iterator;
import java.util.List;
import app.state.CommonUtils;

public abstract class QuoteBackgrounds {
    public static final List backgrounds;

    static {
        // White uses the same colour at both ends, so it renders flat. isDark is true only for
        // dusk, ocean and lamp.
        backgrounds = CommonUtils.listOfElements(new QuoteBackground[]{new QuoteBackground("white", "#FFFFFF", "#FFFFFF", false), new QuoteBackground("dawn", "#FBE6DA", "#F6DDE4", false), new QuoteBackground("sky", "#EEF3FA", "#DDE9F6", false), new QuoteBackground("mint", "#EEF3E6", "#E0F0E5", false), new QuoteBackground("lilac", "#F4EFF8", "#ECE5F5", false), new QuoteBackground("wheat", "#FBF0D9", "#F6E9DA", false), new QuoteBackground("dusk", "#4B4677", "#34416E", true), new QuoteBackground("ocean", "#22546A", "#163650", true), new QuoteBackground("lamp", "#4A3C34", "#2E2A2B", true)});
    }

    /**
     * Returns the first background whose id equals the argument, or null when none matches. A null
     * argument matches nothing, because String.equals(null) is false.
     */
    public static QuoteBackground findById(String id) {
        Object object = null;
        Iterator iterator = QuoteBackgrounds.backgrounds.iterator();
        while (true) {
            if (iterator.hasNext()) {
                object = iterator.next();
                if (!((QuoteBackground)object).id.equals(id)) {
                    continue;
                }
                break;
            }
            // Reached only once the iterator is used up, so the last element examined is not
            // returned by mistake.
            object = null;
            break;
        }
        return (QuoteBackground)object;
    }
}
