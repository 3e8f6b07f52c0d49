/*
 * Reads one value from a TtsConfig: kind 0 returns its current selection data, and any other kind
 * returns its display area.
 */
package selection;

import app.layout.DisplayArea;
import app.model.serial.SelectionData;
import androidx.compose.runtime.State;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public
final class StateGetter implements Function0 {
    public final int kind;
    public final TtsConfig owner;

    public StateGetter(TtsConfig owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                // The field must hold a State whose value is a SelectionData, or the casts throw
                // ClassCastException.
                return (SelectionData) ((State) owner.selectionData).getValue();
        }
        return (DisplayArea) ((MutableState) owner.displayArea).getValue();
    }
}
