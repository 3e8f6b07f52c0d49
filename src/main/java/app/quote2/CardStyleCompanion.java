/*
 * Filters the card-style entries down to those whose usesImage flag is false, keeping entry order.
 */
package app.quote2;

import java.util.ArrayList;
import java.util.Iterator;

public final class CardStyleCompanion {
    // Card styles that are drawn without a background image.
    public static ArrayList nonImageStyles() {
        Iterable entries = CardStyle.getEntries();
        ArrayList result = new ArrayList();
        Iterator iterator = entries.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            } else {
                Object element = iterator.next();
                // CLASSIC is the only constant skipped here, so the result is CALENDAR, CARD,
                // PLAIN.
                if (!((CardStyle)element).getUsesImage()) {
                    result.add(element);
                } else {
                    continue;
                }
            }
        }
        return result;
    }
}
