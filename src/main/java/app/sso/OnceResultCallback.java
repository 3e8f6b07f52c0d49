/*
 * Holds the result and error handlers for one launched activity request, together with its
 * launcher and a timeout runnable. The atomic completed flag lets complete deliver an error at
 * most once, even when called from several threads. onResult is stored but not invoked by this
 * class.
 */
package app.sso;

import java.util.concurrent.atomic.AtomicBoolean;

import android.content.Intent;
import androidx.activity.result.ActivityResultLauncher;
import app.entity.AuthError;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class OnceResultCallback {
    public final Function2 onResult;
    public final Function1 onError;
    public final AtomicBoolean completed;
    public volatile ActivityResultLauncher<Intent> launcher;
    public Runnable timeout;

    public OnceResultCallback(Function1 onError, Function2 onResult) {
        this.onResult = onResult;
        this.onError = onError;
        this.completed = new AtomicBoolean(false);
    }

    // Only the first completion is delivered.
    public final void complete(AuthError error) {
        if (this.completed.compareAndSet(false, true)) {
            this.onError.invoke(error);
        }
    }
}
