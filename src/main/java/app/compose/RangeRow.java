/*
 * Caches text intrinsics for fixed text, style, density and font resolver, rebuilding them only
 * when needed. updateLayout must be called with the current layout direction before cachedLayout
 * is read. It reuses the cached value unless none exists, the direction has changed, or the cached
 * resolved fonts are stale.
 */
package app.compose;

import java.util.List;

import androidx.compose.ui.text.MultiParagraphIntrinsics;
import kotlin.collections.EmptyList;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.TextStyleKt;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

public final class RangeRow {
    public final AnnotatedString text;
    public final TextStyle style;
    public final int minLines;
    public final int lineCount;
    public final boolean softWrap;
    public final int overflowMode;
    public final Density density;
    public final FontFamily.Resolver resolver;
    public final List placeholders;
    /**
     * Layout direction the cached intrinsics were built for; null until the first updateLayout.
     */
    public LayoutDirection cachedDensity;
    public MultiParagraphIntrinsics cachedLayout;

    public RangeRow(AnnotatedString text, TextStyle style, boolean softWrap, Density density, FontFamily.Resolver fontResolver, int mask) {
        this.text = text;
        this.style = style;
        this.softWrap = softWrap;
        this.density = density;
        this.resolver = fontResolver;
        // These four values are fixed here, not taken from the constructor arguments.
        this.minLines = Integer.MAX_VALUE;
        this.lineCount = 1;
        this.overflowMode = 1;
        this.placeholders = EmptyList.INSTANCE;
    }

    public final void updateLayout(LayoutDirection layoutDirection) {
        MultiParagraphIntrinsics appServiceHolder = this.cachedLayout;
        // Rebuilds when there is no cache, when the direction differs, or when the cached intrinsics
        // hold stale resolved fonts.
        if (appServiceHolder == null || layoutDirection != this.cachedDensity || appServiceHolder.getHasStaleResolvedFonts()) {
            this.cachedDensity = layoutDirection;
            // Style defaults are resolved against the direction, which is why a direction change
            // forces a rebuild.
            appServiceHolder = new MultiParagraphIntrinsics(this.text, TextStyleKt.resolveDefaults(this.style, layoutDirection), this.placeholders, this.density, this.resolver);
        }
        this.cachedLayout = appServiceHolder;
    }
}
