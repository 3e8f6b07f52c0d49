/*
 * Five resume states, from requested through decided, waiting and resumed to stopped, each keeping
 * its lowercase name as the id returned by getId and listed by getEntries.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ResumeState {
    REQUESTED("requested"),
    DECIDED("decided"),
    WAITING("waiting"),
    RESUMED("resumed"),
    STOPPED("stopped");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    ResumeState(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
