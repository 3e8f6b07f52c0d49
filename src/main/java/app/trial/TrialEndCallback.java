/*
 * The three actions that TrialEndDialogClickListener invokes on the dialog's listener.
 */
package app.trial;

public interface TrialEndCallback {
    void addToShelf();

    void exitReading();

    void removeFromShelf();
}
