package app.constants;

public enum SortOrder {
    CreateTime_DESC("createTime_desc"),

    SaleCount_DESC("saleCount_desc"),

    Discount_ASC("discount_asc"),

    Random("random"),

    Price_ASC("price_asc");

    /**
     * The value is a field name plus "_asc" or "_desc". Random carries no direction.
     */
    private final String value;

    SortOrder(String _value) {
        this.value = _value;
    }

    public final String getValue() {
        return this.value;
    }

    public static dt.a_2 getEntries() {
        return ENTRIES;
    }

    private static final dt.a_2 ENTRIES = bc.a_2.h(values());
}
