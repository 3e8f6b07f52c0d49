/*
 * Lookup from a background name to its drawable resource id for quote cards, built once at class
 * load.
 */
package app.quote;

import com.pelnetec.talnenia.R;


public abstract class QuoteBackgrounds {
    /**
     * Nine entries whose keys repeat the resource names; the field is typed Object, so it must be
     * cast to a Map before lookup, and a name not listed has no entry.
     */
    public static final Object backgrounds = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("quote_bg_scenery_1", Integer.valueOf(R.drawable.quote_bg_scenery_1)), new kotlin.Pair("quote_bg_scenery_2", Integer.valueOf(R.drawable.quote_bg_scenery_2)), new kotlin.Pair("quote_bg_scenery_3", Integer.valueOf(R.drawable.quote_bg_scenery_3)), new kotlin.Pair("quote_bg_scenery_4", Integer.valueOf(R.drawable.quote_bg_scenery_4)), new kotlin.Pair("quote_bg_scenery_5", Integer.valueOf(R.drawable.quote_bg_scenery_5)), new kotlin.Pair("quote_bg_forest_1", Integer.valueOf(R.drawable.quote_bg_forest_1)), new kotlin.Pair("quote_bg_forest_2", Integer.valueOf(R.drawable.quote_bg_forest_2)), new kotlin.Pair("quote_bg_sea_1", Integer.valueOf(R.drawable.quote_bg_sea_1)), new kotlin.Pair("quote_bg_sea_2", Integer.valueOf(R.drawable.quote_bg_sea_2))});
}
