package selection;

import app.layout.DisplayArea;
import app.model.serial.SelectionData;
import g1.a3_2;
import g1.c1_2;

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
        // Kind 0 reads the selection data; any other kind reads the display area. The casts fail
        // if the owner's holders have other types.
        switch (kind) {
            case 0:
                return (SelectionData) ((a3_2) owner.selectionData).getValue();
        }
        return (DisplayArea) ((c1_2) owner.displayArea).getValue();
    }
}
