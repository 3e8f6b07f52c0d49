/*
 * Composable restart lambda. It captures every argument of ResourceIdUtils.renderContent and, when
 * invoked with a Composer and an integer, calls renderContent again with those same arguments. The
 * integer is unboxed but its value is not used. The changed and default flag words passed on come
 * from the captured fields instead.
 */
package selection;

import android.view.ActionMode;

import app.progress.WebViewState;
import app.util7.ResourceIdUtils;
import com.pelnetec.talnenia.ui.reader.readium.AuthErrorCode;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import l0.x_2;

import androidx.compose.ui.unit.LayoutDirection;

public
final class ContentLambda implements Function2 {

    public final x_2 layout;

    public final int kind;

    public final WebViewState layoutNode;

    public final StateHolder state;

    public final LayoutDirection handles;

    public final AuthErrorCode modifiers;

    public final Function1 onAction;

    public final Function2 content;

    public final long timeout;

    public final ActionMode.Callback menuCallback;

    public final Function4 contentFunction;

    public final int changedFlags;

    public final int defaultFlags;

    /**
     * The tenth parameter is stored as menuCallback. Every argument is kept so invoke can pass it
     * back unchanged.
     */
    public ContentLambda(
            x_2 layout,
            int kind,
            WebViewState layoutNode,
            StateHolder state,
            LayoutDirection handles,
            AuthErrorCode modifiers,
            Function1 onAction,
            Function2 content,
            long timeout,
            ActionMode.Callback contentFunction2,
            Function4 contentFunction,
            int changedFlags,
            int defaultFlags
    ) {
        this.layout = layout;
        this.kind = kind;
        this.layoutNode = layoutNode;
        this.state = state;
        this.handles = handles;
        this.modifiers = modifiers;
        this.onAction = onAction;
        this.content = content;
        this.timeout = timeout;
        this.menuCallback = contentFunction2;
        this.contentFunction = contentFunction;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // The lowest bit is set on the captured changed flags before conversion, so changedFlags 4
        // is handed over as 5. The default flags are converted exactly as captured.
        int changed = g1.i_2.updateChangedFlags(changedFlags | 1);
        int defaults = g1.i_2.updateChangedFlags(defaultFlags);
        // Argument order must match renderContent's parameters. The composer follows
        // contentFunction, and the two converted flag words come last.
        ResourceIdUtils.renderContent(
                layout,
                kind,
                layoutNode,
                state,
                handles,
                modifiers,
                onAction,
                content,
                timeout,
                menuCallback,
                contentFunction,
                composer,
                changed,
                defaults
        );
        return Unit.INSTANCE;
    }
}
