/*
 * Seven product-flow screens, each tied to its constant name in lower case as the string id from
 * getId.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ProductScreen {
    PRODUCT_SUMMARY("product_summary"),
    PURCHASED_PRODUCTS("purchased_products"),
    COUPON_PICKER("coupon_picker"),
    COUPON_SELECTION("coupon_selection"),
    PAY("pay"),
    WEBSITE("website"),
    CANCEL("cancel");

    /**
     * Built once from values(), so getEntries never copies the array and always returns the same
     * list.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    ProductScreen(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
