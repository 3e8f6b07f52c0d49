package app.analytics;

/**
 * What the user did on a promotion (activity) page; getId is the value written as e_action of
 * "store.activity_action.selected" (TaggedAction kind 0).
 */
public enum ActivityAction {
    CHECKOUT("checkout"),
    SELECTED_SUMMARY("selected_summary"),
    /** A tap on a product the user cannot select (already bought). */
    PRODUCT_TOGGLE("product_toggle");

    private final String id;

    ActivityAction(String id) {
        this.id = id;
    }

    public final String getId() {
        return id;
    }
}
