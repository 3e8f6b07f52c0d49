package selection;

import app.progression.ProgressionState;
import g1.m1_2;

public
final class StateHolder implements ProgressionState {

    /**
     * Holds null until a progression source is stored into it.
     */
    public final m1_2 state = g1.i_2.y(null);

    @Override
    public m1_2 getState() {
        return this.state;
    }
}
