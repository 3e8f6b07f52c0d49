/*
 * Comparison operators as short lowercase codes; DEFAULT holds an empty string, and getEntries
 * lists all five in declaration order.
 */
package app.constants;

public enum FilterOperator {

    DEFAULT(""),

    GT("gt"),

    LT("lt"),

    GTE("gte"),

    LTE("lte");

    private final String value;

    FilterOperator(String _value) {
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
