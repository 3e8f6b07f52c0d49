/*
 * Holds the fixed list of nine background images, each pairing a hyphenated id with an underscored
 * name, and looks one up by id.
 */
package app.quote2;

import java.util.Iterator;
import java.util.List;
import app.state.CommonUtils;

public abstract class QuoteImageCatalog {
    public static final List images;

    static {
        images = CommonUtils.listOfElements(new QuoteImage[]{new QuoteImage("scenery-1", "quote_bg_scenery_1"), new QuoteImage("scenery-2", "quote_bg_scenery_2"), new QuoteImage("scenery-3", "quote_bg_scenery_3"), new QuoteImage("scenery-4", "quote_bg_scenery_4"), new QuoteImage("scenery-5", "quote_bg_scenery_5"), new QuoteImage("forest-1", "quote_bg_forest_1"), new QuoteImage("forest-2", "quote_bg_forest_2"), new QuoteImage("sea-1", "quote_bg_sea_1"), new QuoteImage("sea-2", "quote_bg_sea_2")});
    }

    /**
     * Linear scan that returns the first image whose id equals the argument, or null. For example,
     * "sea-2" finds the last entry and "sea-3" gives null.
     */
    public static QuoteImage findById(String id) {
        Object object = null;
        Iterator iterator = QuoteImageCatalog.images.iterator();
        while (true) {
            if (iterator.hasNext()) {
                object = iterator.next();
                if (!((QuoteImage)object).getId().equals(id)) {
                    continue;
                }
                break;
            }
            object = null;
            break;
        }
        return (QuoteImage)object;
    }
}
