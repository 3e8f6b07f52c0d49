package app.contact;

import app.utils.AppUtils;

import kotlin.enums.EnumEntries;

/**
 * Six session states: Active, three waiting states, and the two terminal ones that Session.isDone
 * checks.
 */
public enum SessionState {
    Active,
    WaitingPassword,
    WaitingTicket,
    WaitingSsoSource,
    Finished,
    Cancelled;
    
    private static final EnumEntries entries = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
