/*
 * Function2 with two shapes, chosen by constructor: caseIndex 0 replays a TtsVoiceList call, and
 * caseIndex 1 replays a ty.g_2.a call. The Object fields are shared slots whose meaning depends on
 * caseIndex. invoke casts them back to the types the matching constructor stored.
 */
package app.tts2;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScreenLambda implements Function2 {
    /**
     * Set to 0 or 1 by the constructors; invoke treats any value other than 0 like 1.
     */
    public final int caseIndex;
    public final Object items;
    public final Object uiState;
    public final Object title;
    public final Object config;
    public final Object onSelect;
    public final Object listener;
    public final boolean isCompact;
    public final int maxLines;

    public ScreenLambda(List items, TtsPlayerUiState uiState, String title, PlayerPalette config,
            Function1 onSelect, Function0 listener, boolean isCompact, int maxLines) {
        this.caseIndex = 0;
        this.items = items;
        this.uiState = uiState;
        this.title = title;
        this.config = config;
        this.onSelect = onSelect;
        this.listener = listener;
        this.isCompact = isCompact;
        this.maxLines = maxLines;
    }

    public ScreenLambda(
            androidx.compose.ui.Modifier modifier,
            l0.x_2 lazyState,
            iz.f0_2 scrollState,
            a8.s config,
            androidx.compose.foundation.gestures.Orientation orientation,
            boolean isCompact,
            int maxLines,
            o1.j_2 event,
            int changed) {
        // The slots are reused here: items holds the modifier, uiState the lazy state, title the
        // scroll state, onSelect the orientation and listener the event.
        this.caseIndex = 1;
        this.items = modifier;
        this.uiState = lazyState;
        this.title = scrollState;
        this.config = config;
        this.onSelect = orientation;
        this.isCompact = isCompact;
        this.maxLines = maxLines;
        this.listener = event;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.caseIndex) {
            case 0:
                // Each cast relies on the first constructor having filled the slots. maxLines has
                // its low bit forced on (4 becomes 5) and is sent as the flag argument, not as a
                // count.
                TtsPanelUi.TtsVoiceList(
                        (List)this.items,
                        (TtsPlayerUiState)this.uiState,
                        (String)this.title,
                        (PlayerPalette)this.config,
                        (Function1)this.onSelect,
                        (Function0)this.listener,
                        this.isCompact,
                        (g1.o_2)composerArg,
                        g1.i_2.J(this.maxLines | 1));
                break;
            default:
                // Here maxLines goes in as its own value, and the flag argument is a fixed
                // constant.
                ty.g_2.a(
                        (androidx.compose.ui.Modifier)this.items,
                        (l0.x_2)this.uiState,
                        (iz.f0_2)this.title,
                        (a8.s)this.config,
                        (androidx.compose.foundation.gestures.Orientation)this.onSelect,
                        this.isCompact,
                        this.maxLines,
                        (o1.j_2)this.listener,
                        (g1.o_2)composerArg,
                        g1.i_2.J(100663809));
                break;
        }
        return Unit.INSTANCE;
    }
}
