/*
 * Error BaseState with no fields, shared through the INSTANCE singleton.
 */
package app.trial;

import app.util7.BaseState;

public final class ErrorState extends BaseState {
    public static final ErrorState INSTANCE = new ErrorState();

    public ErrorState() {
        super(0);
    }
}
