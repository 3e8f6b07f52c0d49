/*
 * Enumerates the module kinds Core, Network, Analytics and Cft, with a cached EnumEntries list and
 * a ModuleTypeCompanion singleton.
 */
package app.cysatia;

public enum ModuleType {
    Core,
    Network,
    Analytics,
    Cft;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static final ModuleTypeCompanion Companion = new ModuleTypeCompanion();

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
