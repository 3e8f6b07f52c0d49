/*
 * Holds twelve colors and a light flag, each in its own Compose snapshot MutableState, so a
 * composable that reads one through a getter is tracked for that one state only. The constructor
 * wraps each raw long in a ColorValue, and the getters unwrap it back to a long. copy builds a new
 * palette from the current values with up to four colors replaced. toString prints every entry in
 * declaration order.
 */
package app.ui;

import app.render.ColorValue;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotMutationPolicy;
import androidx.compose.runtime.SnapshotStateKt;
import app.text2.TextUtils2;

public final class ColorPalette {
    /**
     * The fields are public final, so the state objects never change, but any caller can set a new
     * value on them. The getters cast that value back to ColorValue and throw ClassCastException
     * if anything else was stored.
     */
    public final MutableState primary;
    public final MutableState primaryVariant;
    public final MutableState secondary;
    public final MutableState secondaryVariant;
    public final MutableState background;
    public final MutableState surface;
    public final MutableState error;
    public final MutableState onPrimary;
    public final MutableState onSecondary;
    public final MutableState onBackground;
    public final MutableState onSurface;
    public final MutableState onError;
    /**
     * Stores a boxed Boolean, not a ColorValue, and isLight() unboxes it.
     */
    public final MutableState isLight;

    public ColorPalette(long primary, long primaryVariant, long secondary, long secondaryVariant, long background,
            long surface, long error, long onPrimary, long onSecondary, long onBackground, long onSurface,
            long onError, boolean isLight) {
        // All thirteen states share one structural-equality policy. Writing a value that equals
        // the current one does not count as a change, so readers are not invalidated by it.
        SnapshotMutationPolicy policy = SnapshotStateKt.structuralEqualityPolicy();
        this.primary = SnapshotStateKt.mutableStateOf(new ColorValue(primary), policy);
        this.primaryVariant = SnapshotStateKt.mutableStateOf(new ColorValue(primaryVariant), policy);
        this.secondary = SnapshotStateKt.mutableStateOf(new ColorValue(secondary), policy);
        this.secondaryVariant = SnapshotStateKt.mutableStateOf(new ColorValue(secondaryVariant), policy);
        this.background = SnapshotStateKt.mutableStateOf(new ColorValue(background), policy);
        this.surface = SnapshotStateKt.mutableStateOf(new ColorValue(surface), policy);
        this.error = SnapshotStateKt.mutableStateOf(new ColorValue(error), policy);
        this.onPrimary = SnapshotStateKt.mutableStateOf(new ColorValue(onPrimary), policy);
        this.onSecondary = SnapshotStateKt.mutableStateOf(new ColorValue(onSecondary), policy);
        this.onBackground = SnapshotStateKt.mutableStateOf(new ColorValue(onBackground), policy);
        this.onSurface = SnapshotStateKt.mutableStateOf(new ColorValue(onSurface), policy);
        this.onError = SnapshotStateKt.mutableStateOf(new ColorValue(onError), policy);
        this.isLight = SnapshotStateKt.mutableStateOf(Boolean.valueOf(isLight), policy);
    }

    /**
     * Copies the palette; a set bit in {@code mask} keeps the current value instead of the given one
     * (1: primary, 2: primaryVariant, 8: secondaryVariant, 0x40: error).
     */
    public static ColorPalette copy(ColorPalette colors, long primary, long primaryVariant, long secondaryVariant,
            long error, int mask) {
        // Example: mask 0x41 keeps the current primary and error, while the given primaryVariant
        // and secondaryVariant are used. Bits other than 1, 2, 8 and 0x40 have no effect.
        long newPrimary = (mask & 1) != 0 ? colors.getPrimary() : primary;
        long newPrimaryVariant = (mask & 2) != 0 ? colors.getPrimaryVariant() : primaryVariant;
        // Secondary, background, surface, every on-color and isLight have no parameter here. They
        // are always taken from the source palette's current state values.
        long secondary = colors.getSecondary();
        long newSecondaryVariant = (mask & 8) != 0 ? colors.getSecondaryVariant() : secondaryVariant;
        long background = colors.getBackground();
        long surface = colors.getSurface();
        long newError = (mask & 0x40) != 0 ? colors.getError() : error;
        long onPrimary = colors.getOnPrimary();
        // onSecondary, onBackground and onError have no getter in this class, so their states are
        // read and unwrapped directly.
        long onSecondary = ((ColorValue) colors.onSecondary.getValue()).value;
        long onBackground = ((ColorValue) colors.onBackground.getValue()).value;
        long onSurface = colors.getOnSurface();
        long onError = ((ColorValue) colors.onError.getValue()).value;
        boolean isLight = colors.isLight();
        // The copy gets brand-new MutableState instances, so a later write to either palette's
        // states does not appear in the other.
        return new ColorPalette(newPrimary, newPrimaryVariant, secondary, newSecondaryVariant, background, surface,
                newError, onPrimary, onSecondary, onBackground, onSurface, onError, isLight);
    }

    /**
     * Each getter reads the state's current value and returns the long held in the ColorValue.
     * Inside composition that read also subscribes the caller to the state.
     */
    public final long getBackground() {
        return ((ColorValue) this.background.getValue()).value;
    }

    public final long getError() {
        return ((ColorValue) this.error.getValue()).value;
    }

    public final long getOnPrimary() {
        return ((ColorValue) this.onPrimary.getValue()).value;
    }

    public final long getOnSurface() {
        return ((ColorValue) this.onSurface.getValue()).value;
    }

    public final long getPrimary() {
        return ((ColorValue) this.primary.getValue()).value;
    }

    public final long getPrimaryVariant() {
        return ((ColorValue) this.primaryVariant.getValue()).value;
    }

    public final long getSecondary() {
        return ((ColorValue) this.secondary.getValue()).value;
    }

    public final long getSecondaryVariant() {
        return ((ColorValue) this.secondaryVariant.getValue()).value;
    }

    public final long getSurface() {
        return ((ColorValue) this.surface.getValue()).value;
    }

    /**
     * Unboxes the stored Boolean. A null set through the public field would throw
     * NullPointerException here.
     */
    public final boolean isLight() {
        return (Boolean) this.isLight.getValue();
    }

    @Override
    public final String toString() {
        // Produces text of the form Colors(primary=..., ..., isLight=true), with most colors
        // rendered by ColorValue.format.
        StringBuilder sb = new StringBuilder("Colors(primary=");
        sb.append((Object) ColorValue.format(getPrimary()));
        sb.append(", primaryVariant=");
        sb.append((Object) ColorValue.format(getPrimaryVariant()));
        sb.append(", secondary=");
        sb.append((Object) ColorValue.format(getSecondary()));
        sb.append(", secondaryVariant=");
        sb.append((Object) ColorValue.format(getSecondaryVariant()));
        sb.append(", background=");
        sb.append((Object) ColorValue.format(getBackground()));
        sb.append(", surface=");
        sb.append((Object) ColorValue.format(getSurface()));
        sb.append(", error=");
        sb.append((Object) ColorValue.format(getError()));
        sb.append(", onPrimary=");
        sb.append((Object) ColorValue.format(getOnPrimary()));
        sb.append(", onSecondary=");
        TextUtils2.appendDateAndString(((ColorValue) this.onSecondary.getValue()).value, ", onBackground=", sb);
        sb.append((Object) ColorValue.format(((ColorValue) this.onBackground.getValue()).value));
        sb.append(", onSurface=");
        sb.append((Object) ColorValue.format(getOnSurface()));
        sb.append(", onError=");
        sb.append((Object) ColorValue.format(((ColorValue) this.onError.getValue()).value));
        sb.append(", isLight=");
        // isLight is appended as a plain boolean, without formatting.
        sb.append(isLight());
        sb.append(')');
        return sb.toString();
    }
}
