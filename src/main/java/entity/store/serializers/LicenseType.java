package entity.store.serializers;

public enum LicenseType {
    /**
     * The constructor value is kept as trialFlag: 0 for FULL and 1 for TRIAL.
     */
    FULL(0),
    TRIAL(1);

    private static final dt.a_2 entries = bc.a_2.h(values());
    private final long trialFlag;
    public static final EmptyMarker Companion = new EmptyMarker();

    LicenseType(long trialFlag) {
        this.trialFlag = trialFlag;
    }

    public final long getTrialFlag() {
        return this.trialFlag;
    }

    public static dt.a_2 getEntries() {
        return entries;
    }
}
