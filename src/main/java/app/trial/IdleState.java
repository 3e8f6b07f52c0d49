/*
 * Idle BaseState with no fields, shared through the INSTANCE singleton.
 */
package app.trial;

import app.util7.BaseState;

public final class IdleState extends BaseState {
    public static final IdleState INSTANCE = new IdleState();

    public IdleState() {
        super(0);
    }
}
