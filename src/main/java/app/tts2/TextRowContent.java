/*
 * Composable content lambda that forwards all of its captured values to
 * TtsPanelUi.TtsControlButton: icon, enabled state, progress, title, subtitle, click callback,
 * label, two colours and alpha. The changed mask passed to invoke is unboxed and then ignored. The
 * button's changed flags come from the stored changedFlags instead, and its default flags are the
 * stored defaultFlags, passed as they are.
 */
package app.tts2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TextRowContent implements Function2 {
    public final int iconRes;
    public final boolean enabled;
    public final float progress;
    public final String title;
    public final String subtitle;
    public final Function0 onClick;
    public final String label;
    public final long color;
    public final long secondaryColor;
    public final float alpha;
    /**
     * Changed bitmask captured at construction; invoke ORs 1 into it before passing it on.
     */
    public final int changedFlags;
    /**
     * Passed unchanged as the last argument of the button call.
     */
    public final int defaultFlags;

    public TextRowContent(int iconRes, boolean enabled, float progress, String title, String subtitle, Function0 onClick, String label, long color, long secondaryColor, float alpha, int changedFlags, int defaultFlags) {
        this.iconRes = iconRes;
        this.enabled = enabled;
        this.progress = progress;
        this.title = title;
        this.subtitle = subtitle;
        this.onClick = onClick;
        this.label = label;
        this.color = color;
        this.secondaryColor = secondaryColor;
        this.alpha = alpha;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        g1.o_2 composer = (g1.o_2) composerArg;
        ((Integer) changedArg).intValue();
        // Setting bit 0 first: a stored value of 6 becomes 7 before g1.i_2.J, while 7 stays 7.
        int updatedFlags = g1.i_2.J(this.changedFlags | 1);
        TtsPanelUi.TtsControlButton(this.iconRes, this.enabled, this.progress, this.title, this.subtitle, this.onClick, this.label, this.color, this.secondaryColor, this.alpha, composer, updatedFlags, this.defaultFlags);
        return Unit.INSTANCE;
    }
}
