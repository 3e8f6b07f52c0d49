/*
 * Captures the arguments of one TtsPanelUiKt.TtsInfoCard call and replays them each time invoke
 * runs with a Composer, returning Unit. The flag argument comes from a fixed constant passed
 * through ComposeStates.updateChangedFlags, and the last argument is 0, so changedArg has no
 * effect on what is sent.
 */
package app.tts2;

import androidx.compose.runtime.Composer;
import app.runtime.ComposeStates;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ActionRowLambda implements Function2 {
    public final String title;
    public final String subtitle;
    public final String label;
    public final PlayerPalette state;
    public final boolean enabled;
    public final boolean visible;
    public final boolean selected;
    public final Function0 onClick;
    public final Function0 onLongClick;
    public final Function0 onToggle;
    public final Function0 onClose;

    public ActionRowLambda(int changed, PlayerPalette state, String title, String subtitle, String label, Function0 onClick, Function0 onLongClick, Function0 onToggle, Function0 onClose, boolean enabled, boolean visible, boolean selected) {
        this.title = title;
        this.subtitle = subtitle;
        this.label = label;
        this.state = state;
        this.enabled = enabled;
        this.visible = visible;
        this.selected = selected;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.onToggle = onToggle;
        this.onClose = onClose;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        // The call takes title, subtitle and label before state, while the constructor takes state
        // first. Keep the three strings in this order, because swapping two of them still
        // type-checks but mislabels the card.
        TtsPanelUiKt.TtsInfoCard(this.title, this.subtitle, this.label, this.state, this.enabled, this.visible, this.selected, this.onClick, this.onLongClick, this.onToggle, this.onClose, composer, ComposeStates.updateChangedFlags(918552577), 0);
        return Unit.INSTANCE;
    }
}
