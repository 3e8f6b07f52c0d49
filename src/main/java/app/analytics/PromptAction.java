/*
 * Names three prompt actions, confirm, feedback and dismiss, each with the lowercase id getId
 * returns; getEntries lists them in declaration order from a cached list.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PromptAction {
    CONFIRM("confirm"),
    FEEDBACK("feedback"),
    DISMISS("dismiss");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    PromptAction(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
