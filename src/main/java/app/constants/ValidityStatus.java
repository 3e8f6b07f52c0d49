/*
 * Validity as an int flag; Valid is declared first but holds 1 and Invalid holds 0, so ordinal and
 * value are opposite.
 */
package app.constants;

public enum ValidityStatus {

    Valid(1),


    Invalid(0);

    private final int value;

    ValidityStatus(int _value) {
        this.value = _value;
    }

    public final int getValue() {
        return this.value;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
