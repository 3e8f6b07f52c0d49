/*
 * Theme modes with int values 0 to 2 (light, dark, follow system), plus a lazily built serializer
 * reached through Companion.
 */
package app.constants;

public enum ThemeMode {
    /**
     * 浅色模式
     */
    LIGHT(0),

    /**
     * 暗黑模式
     */
    DARK(1),

    /**
     * 跟随系统
     */
    FIT_SYSTEM(2);

    public final int getValue() {
        return this.value;
    }

    ThemeMode(int _value) {
        this.value = _value;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private final int value;


    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    /**
     * The serializer is built from the serial name and the constants only, so the int value plays
     * no part in it.
     */
    public static final kotlin.Lazy $cachedSerializer$delegate = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION,
            () -> kotlinx.serialization.internal.EnumsKt.createSimpleEnumSerializer("app.constants.ThemeMode", values()));
    public static final ThemeModeCompanion Companion = new ThemeModeCompanion();
}
