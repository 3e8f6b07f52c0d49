/*
 * Starts a fling by running a ShelfComposables block inside withContext on the fixed
 * DownloadSession.DEFAULT context. The block is built from the velocity, this coordinator and the
 * given FloatDecay. The result is whatever withContext returns, including a suspension marker.
 * decayProvider stays mutable after construction.
 */
package app.config;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.coroutines.CoroutineDelays;
import app.util11.DecayFunction;

public final class FlingCoordinator implements CacheKey {

    public DecayFunction decayProvider;

    public final DownloadTaskInfo dispatcher = DownloadSession.DEFAULT;

    public FlingCoordinator(DecayFunction decayFunction) {
        this.decayProvider = decayFunction;
    }

    public Object performFling(FloatDecay decayAnimationSpec, float velocity, ContinuationImpl $completion) {
        ShelfComposables block = new ShelfComposables(velocity, this, decayAnimationSpec, null);
        return CoroutineDelays.withContext(this.dispatcher, block, $completion);
    }
}
