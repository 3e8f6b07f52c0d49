/*
 * A composable lambda that calls a FixedPageHost render method with the captured tap listener,
 * link router and decoration tap handler. Variant 0 calls RenderPage and any other variant calls
 * RenderPageContent. Both pass the composer and updateChangedFlags(1) in place of the incoming
 * flags.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.text.TapListener;
import compose.ComposeStates;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SelectionCallbackHandler implements Function2 {
    public final ReaderLinkRouter $links;
    public final int variant;
    public final TapListener $onSelectionChanged;
    public final FixedPageHost $this_RenderPage;
    /**
     * Holds the DecorationTapHandler2, which is passed third to both render methods.
     */
    public final DecorationTapHandler2 this$0;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int flags = ComposeStates.updateChangedFlags(1);
                this.$this_RenderPage.RenderPage(this.$onSelectionChanged, this.$links, this.this$0, composer, flags);
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int flags2 = ComposeStates.updateChangedFlags(1);
                this.$this_RenderPage.RenderPageContent(this.$onSelectionChanged, this.$links, this.this$0, composer2, flags2);
                return Unit.INSTANCE;
        }
    }

    /**
     * variant comes from the last parameter; the host, listener, router and handler are captured
     * for every call.
     */
    public SelectionCallbackHandler(FixedPageHost fixedPageHost, TapListener tapListener, ReaderLinkRouter readerLinkRouter, DecorationTapHandler2 decorationTapHandler2, int i, int variant) {
        this.variant = variant;
        this.$this_RenderPage = fixedPageHost;
        this.$onSelectionChanged = tapListener;
        this.$links = readerLinkRouter;
        this.this$0 = decorationTapHandler2;
    }
}
