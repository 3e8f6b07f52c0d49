package app.cysatia;

public enum ModuleType {
    Core,
    Network,
    Analytics,
    Cft;

    /**
     * Built once from values(); getEntries always returns this same instance.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());
    public static final ModuleTypeCompanion Companion = new ModuleTypeCompanion();

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}
