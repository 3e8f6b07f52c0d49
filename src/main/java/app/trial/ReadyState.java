/*
 * Ready BaseState with no fields, shared through the INSTANCE singleton.
 */
package app.trial;

import app.util7.BaseState;

public final class ReadyState extends BaseState {
    public static final ReadyState INSTANCE = new ReadyState();

    public ReadyState() {
        super(0);
    }
}
