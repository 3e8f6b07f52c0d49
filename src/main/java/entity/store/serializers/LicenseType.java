/*
 * Two license kinds, FULL and TRIAL, each carry a long flag of 0 or 1 that getTrialFlag returns.
 * The entries list is built once from values() and getEntries returns that same list.
 */
package entity.store.serializers;

public enum LicenseType {
    FULL(0),
    TRIAL(1);

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final long trialFlag;
    public static final EmptyMarker Companion = new EmptyMarker();

    LicenseType(long trialFlag) {
        this.trialFlag = trialFlag;
    }

    public final long getTrialFlag() {
        return this.trialFlag;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
