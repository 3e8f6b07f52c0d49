/*
 * Names three sources of a charge, each with a fixed int type from 1 to 3, and lists its constants
 * in declaration order.
 */
package app.constants;

public enum ChargeSource {

    FROM_USER(1),

    FROM_PAYMENT(2),

    FROM_CORRECTION(3);

    private final int type;

    ChargeSource(int _type) {
        this.type = _type;
    }

    public final int getType() {
        return this.type;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
