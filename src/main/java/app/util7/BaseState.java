package app.util7;

/**
 * Base of the download-progress states a dialog shows (idle, downloading with its progress, error,
 * finished).
 */
public abstract class BaseState {
    protected BaseState(int flags) {
    }
}
