/*
 * Wraps a target object so that leaving a try-with-resources block runs one of two side effects,
 * picked by an integer kind fixed at construction.
 */
package app.util3;

import androidx.lifecycle.e1_2;

import app.task.DispatchRunnable;
import com.stripe.android.analytics.SessionSavedStateHandler;
import com.pelnetec.talnenia.ui.read.ImageFullSizeActivity;

// AutoCloseable adapters that run side effects when a scoped block exits.
public final class ScopedCloseable implements AutoCloseable {
    /**
     * Zero selects the saved-state branch and every other value, negatives included, selects the
     * activity branch, so the target's type must match the kind or close throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ScopedCloseable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void close() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                SessionSavedStateHandler.b((e1_2) target);
                return;
            default:
                ImageFullSizeActivity imageFullSizeActivity = (ImageFullSizeActivity) target;
                int i = ImageFullSizeActivity.initialValue;
                // The DispatchRunnable(13, activity) is posted to the activity's UI thread, not
                // run on the thread that closes the scope.
                imageFullSizeActivity.runOnUiThread(new DispatchRunnable(13, imageFullSizeActivity));
                return;
        }
    }
}
