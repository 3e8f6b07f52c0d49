/*
 * Composable content lambda that forwards its captured icon, title, palette, progress, subtitle
 * and click callback to TtsPanelUi.TtsIconRow. The changed mask it receives is unboxed but not
 * used. The flags value given to the row is always g1.i_2.J applied to the constant 24577.
 */
package app.tts2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ItemLabelContent implements Function2 {
    public final int iconRes;
    public final String title;
    public final PlayerPalette palette;
    public final float progress;
    public final String subtitle;
    public final Function0 onClick;

    public ItemLabelContent(int iconRes, String title, PlayerPalette palette, float progress, String subtitle, Function0 onClick, int flags) {
        this.iconRes = iconRes;
        this.title = title;
        this.palette = palette;
        this.progress = progress;
        this.subtitle = subtitle;
        this.onClick = onClick;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        g1.o_2 composer = (g1.o_2) composerArg;
        ((Integer) changedArg).intValue();
        // The call receives the composer cast from the first argument, so that argument must be a
        // g1.o_2.
        TtsPanelUi.TtsIconRow(this.iconRes, this.title, this.palette, this.progress, this.subtitle, this.onClick, composer, g1.i_2.J(24577));
        return Unit.INSTANCE;
    }
}
