/*
 * Tints a surface color by elevation using theme values read once in the constructor.
 * compositeOverlay layers the overlay color onto the opaque surface with a strength that grows
 * logarithmically with elevation in dp. It optionally adds the accent color, then restores the
 * caller's alpha. Only colors equal to the theme surface, ignoring alpha, are changed.
 */
package app.ui.overlay;

import android.content.Context;
import android.graphics.Color;

import com.pelnetec.talnenia.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;
import androidx.core.graphics.ColorUtils;

public final class ElevationOverlayProvider {
    /**
     * Math.round gives 5, used as the accent layer's alpha out of 255.
     */
    public static final int ELEVATION_SCALE = (int) Math.round(5.1000000000000005);
    private static final float FORMULA_MULTIPLIER = 4.5f;
    private static final float FORMULA_OFFSET = 2.0f;
    private static final float OVERLAY_ALPHA_MAX_DP = 100.0f;
    public final int overlayAccentColor;
    public final int overlayColor;
    public final float displayDensity;
    public final boolean enabled;
    public final int surfaceColor;

    public ElevationOverlayProvider(Context context) {
        this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.overlayAccentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }

    public final int compositeOverlay(float elevation, int surfaceColor) {
        // The input is compared with its alpha forced to 255, so translucent variants of the theme
        // surface still qualify; when disabled, or for any other color, the input is returned
        // unchanged.
        if (!this.enabled || ColorUtils.setAlphaComponent(surfaceColor, 255) != this.surfaceColor) {
            return surfaceColor;
        }
        float density = this.displayDensity;
        // With 8 px elevation at density 2, the elevation is 4 dp. log1p(4) is about 1.609, so 4.5
        // × 1.609 + 2 is about 9.24, and dividing by 100 gives 0.092. Zero or negative elevation
        // or density gives 0, and the result is capped at 1.
        float intensity = (density <= 0.0f || elevation <= 0.0f) ? 0.0f : Math.min(((FORMULA_MULTIPLIER * ((float) Math.log1p(elevation / density))) + FORMULA_OFFSET) / OVERLAY_ALPHA_MAX_DP, 1.0f);
        int alpha = Color.alpha(surfaceColor);
        int compositedSurface = MaterialColors.layer(ColorUtils.setAlphaComponent(surfaceColor, 255), this.overlayColor, intensity);
        // The accent is layered only when some overlay was applied and an accent color is set.
        if (intensity > 0.0f && this.overlayAccentColor != 0) {
            compositedSurface = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(this.overlayAccentColor, ELEVATION_SCALE), compositedSurface);
        }
        return ColorUtils.setAlphaComponent(compositedSurface, alpha);
    }
}
