/*
 * Compose content lambda that forwards a large set of text-field parameters to a caller-supplied
 * content function. Compose calls invoke with a Composer and a changed-flags int. Unless the
 * composer allows skipping, invoke remembers a composable lambda built from a HomeTab that holds
 * every field except content, then hands that lambda to content together with the composer. When
 * skipping is allowed it jumps to the end of the current group instead, so content is not called
 * on that pass.
 */
package app.compose;

import app.callbacks.ConflictOwner;
import app.composable.ComposableLambda;
import app.composable.ComposableLambdas;
import app.dispatch3.LinkSignupState;
import app.effects.Stage;
import app.modifier.Modifier2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import app.textinput.OffsetMap;
import app.textinput.SelectionState;
import app.textinput.VisualTransform;
import app.units.Density;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ContentWrapper implements Function2 {
    /**
     * Receives the remembered lambda, the composer and a fixed flags value; every other field is
     * only forwarded into the HomeTab.
     */
    public final Function3 content;
    public final PlaceholderSpan state;
    public final LinkSignupState textStyle;
    public final int maxLines;
    public final int overflow;
    public final DownloadState colors;
    public final SelectionState fontFamily;
    public final VisualTransform fontWeight;
    public final Modifier2 modifier;
    public final Modifier2 leadingIcon;
    public final Modifier2 trailingIcon;
    public final Modifier2 placeholder;
    public final Stage selection;
    public final ConflictOwner layoutResult;
    public final boolean singleLine;
    public final boolean readOnly;
    public final Function1 onChange;
    public final OffsetMap scrollState;
    public final Density measurePolicy;

    public ContentWrapper(Function3 content, PlaceholderSpan state, LinkSignupState textStyle, int maxLines, int overflow, DownloadState colors, SelectionState fontFamily, VisualTransform fontWeight, Modifier2 modifier, Modifier2 leadingIcon, Modifier2 trailingIcon, Modifier2 placeholder, Stage selection, ConflictOwner layoutResult, boolean singleLine, boolean readOnly, Function1 onChange, OffsetMap scrollState, Density measurePolicy) {
        this.content = content;
        this.state = state;
        this.textStyle = textStyle;
        this.maxLines = maxLines;
        this.overflow = overflow;
        this.colors = colors;
        this.fontFamily = fontFamily;
        this.fontWeight = fontWeight;
        this.modifier = modifier;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
        this.placeholder = placeholder;
        this.selection = selection;
        this.layoutResult = layoutResult;
        this.singleLine = singleLine;
        this.readOnly = readOnly;
        this.onChange = onChange;
        this.scrollState = scrollState;
        this.measurePolicy = measurePolicy;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = (Integer) obj2;
        // Only a low-two-bit value of 2 reports the inputs as unchanged: 2 gives false, while 0, 1
        // and 3 give true.
        boolean changed = (intValue & 3) != 2;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(intValue & 1, changed)) {
            // The fixed key lets the composer return the same lambda on later passes; the HomeTab
            // arguments are positional, so their order must match its constructor.
            ComposableLambda lambda = ComposableLambdas.remember(-44346382, new HomeTab(this.state, this.textStyle, this.maxLines, this.overflow, this.colors, this.fontFamily, this.fontWeight, this.modifier, this.leadingIcon, this.trailingIcon, this.placeholder, this.selection, this.layoutResult, this.singleLine, this.readOnly, this.onChange, this.scrollState, this.measurePolicy), composerImpl);
            this.content.invoke(lambda, composerImpl, 6);
        } else {
            // Skipping must still close the group so the composer's slot positions stay aligned
            // with the previous pass.
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
