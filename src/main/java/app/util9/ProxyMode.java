/*
 * Three proxy choices with no payload; getEntries lists them in declared order, with USE_DIRECT
 * first.
 */
package app.util9;

public enum ProxyMode {
    USE_DIRECT,
    START_PROXY,
    KEEP_PROXY;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(ProxyMode.values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
