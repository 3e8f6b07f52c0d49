/*
 * Exposes one final MutableState field as the progression state; getState returns that same
 * instance on every call.
 */
package selection;

import app.progression.ProgressionState;
import androidx.compose.runtime.MutableState;

public
final class StateHolder implements ProgressionState {

    public final MutableState state = g1.i_2.y(null);

    @Override
    public MutableState getState() {
        return this.state;
    }
}
