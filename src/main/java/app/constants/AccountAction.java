/*
 * Enumerates two account actions, each carrying an int code (1 and 2), and exposes its constants
 * in declaration order plus a lazily built serializer that AccountActionCompanion hands out.
 */
package app.constants;

public enum AccountAction {
    /**
     * 注册
     */
    REGISTER0(1),

    /**
     * 重置
     */
    RESET(2);

    private int value;

    AccountAction(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Each constant is one shared instance, so this changes the code that every user of that
     * constant sees.
     */
    public final void setValue(int i) {
        this.value = i;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static final kotlin.Lazy $cachedSerializer$delegate = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION,
            () -> kotlinx.serialization.internal.EnumsKt.createSimpleEnumSerializer("app.constants.AccountAction", values()));
}
