/*
 * Adapts eight untyped arguments to a call of ComponentsKt.ActionButton. It casts each argument,
 * fills in change bits the caller left undecided, then either calls ActionButton with those bits
 * rearranged to match its parameter order or skips the group.
 */
package app.ui.compose;

import app.modifier.Modifier2;

import androidx.compose.runtime.Composer;
import app.runtime.Composer2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function8;

public final class SectionFieldContent implements Function8 {
    @Override
    public final Object invoke(Object modifierArg, Object labelArg, Object enabledArg, Object colorsArg, Object contentArg, Object onClickArg, Object composerArg, Object changedArg) {
        Modifier2 modifier = (Modifier2) modifierArg;
        String label = (String) labelArg;
        boolean enabled = ((Boolean) enabledArg).booleanValue();
        ContextMenuColors contextMenuColors = (ContextMenuColors) colorsArg;
        Function3 content = (Function3) contentArg;
        Function0 onClick = (Function0) onClickArg;
        Composer composer = (Composer) composerArg;
        int intValue = ((Integer) changedArg).intValue();
        // Fill in the changed bits of every parameter the caller left undecided
        if ((intValue & 6) == 0) {
            // Each parameter owns three bits starting at 1, 4, 7, 10, 13 and 16. The low pair is 0
            // when undecided, so the composer is asked, giving the higher bit if changed and the
            // lower bit if not.
            intValue |= ((Composer2) composer).changed(modifier) ? 4 : 2;
        }
        if ((intValue & 48) == 0) {
            intValue |= ((Composer2) composer).changed(label) ? 32 : 16;
        }
        if ((intValue & 384) == 0) {
            intValue |= ((Composer2) composer).changedBoolean(enabled) ? 256 : 128;
        }
        if ((intValue & 3072) == 0) {
            intValue |= ((Composer2) composer).changed(contextMenuColors) ? 2048 : 1024;
        }
        if ((intValue & 24576) == 0) {
            intValue |= ((Composer2) composer).changedInstance(content) ? 16384 : 8192;
        }
        if ((intValue & 196608) == 0) {
            intValue |= ((Composer2) composer).changedInstance(onClick) ? 131072 : 65536;
        }
        // The mask takes bit 0, each field's "unchanged" bit and bit 19. Skipping is only possible
        // when bit 0 is clear, all six fields read unchanged (sum 74898) and bit 19 is set, which
        // totals 599186.
        if (((Composer2) composer).shouldExecute(intValue & 1, (599187 & intValue) != 599186)) {
            // Reorders the fields for ActionButton's parameters. Shifting right by 3 and masking
            // with 1022 moves label, enabled and colors into the first three fields. Shifting left
            // by 9 and masking with 7168 moves modifier to the fourth field. Content and onClick
            // keep their bits, and bit 0 is dropped.
            ComponentsKt.ActionButton(label, enabled, contextMenuColors, modifier, content, onClick, composer, ((intValue >> 3) & 1022) | ((intValue << 9) & 7168) | (57344 & intValue) | (intValue & 458752));
        } else {
            ((Composer2) composer).skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
