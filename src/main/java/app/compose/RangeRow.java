package app.compose;

import java.util.List;

import app.analytics.AppServiceHolder;
import kotlin.collections.EmptyList;
import app.dispatch3.LinkSignupState;
import androidx.compose.ui.text.AnnotatedString;
import app.dispatch3.TextStyles;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

/**
 * Holds the inputs for text layout and caches the built layout for the last direction used.
 */
public final class RangeRow {
    public final AnnotatedString text;
    public final LinkSignupState style;
    public final int minLines;
    public final int lineCount;
    public final boolean softWrap;
    public final int overflowMode;
    public final Density density;
    public final FontFamily.Resolver resolver;
    public final List placeholders;
    /**
     * Direction that `cachedLayout` was last built for.
     */
    public LayoutDirection cachedDensity;
    public AppServiceHolder cachedLayout;

    public RangeRow(AnnotatedString text, LinkSignupState style, boolean softWrap, Density density, FontFamily.Resolver fontResolver, int mask) {
        this.text = text;
        this.style = style;
        this.softWrap = softWrap;
        this.density = density;
        this.resolver = fontResolver;
        // These three are fixed here whatever the constructor is given.
        this.minLines = Integer.MAX_VALUE;
        this.lineCount = 1;
        this.overflowMode = 1;
        this.placeholders = EmptyList.INSTANCE;
    }

    public final void updateLayout(LayoutDirection layoutDirection) {
        AppServiceHolder appServiceHolder = this.cachedLayout;
        // Rebuilds when there is no cache, when the direction differs, or when the cached holder
        // reports active items.
        if (appServiceHolder == null || layoutDirection != this.cachedDensity || appServiceHolder.hasActiveItems()) {
            this.cachedDensity = layoutDirection;
            appServiceHolder = new AppServiceHolder(this.text, TextStyles.resolve(this.style, layoutDirection), this.placeholders, this.density, this.resolver);
        }
        // Written back even when the existing holder was kept.
        this.cachedLayout = appServiceHolder;
    }
}
