/*
 * Sort orders whose string values join a field and a direction, such as "price_asc"; Random has no
 * direction part, and getEntries lists all five in declaration order.
 */
package app.constants;

public enum SortOrder {
    CreateTime_DESC("createTime_desc"),

    SaleCount_DESC("saleCount_desc"),

    Discount_ASC("discount_asc"),

    Random("random"),

    Price_ASC("price_asc");

    private final String value;

    SortOrder(String _value) {
        this.value = _value;
    }

    public final String getValue() {
        return this.value;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
