/*
 * Composable function object that, when invoked with a composer, draws one of three elements with
 * the stored modifier: kind 0 a coloured border, kind 1 the h0.o_2.a element, and any other kind
 * the login divider.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.account.LoginEntryComposables;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Composable lambda that renders one of three composables with the given modifier, depending on kind. */
public final class DownloadEngine implements Function2 {
    public final int kind;
    public final androidx.compose.ui.Modifier modifier;
    public DownloadEngine(androidx.compose.ui.Modifier modifier, int dpA, int kind) { this.kind = kind; this.modifier = modifier; }
    @Override
    public final Object invoke(Object composer, Object changed) {
        g1.o_2 pool = (g1.o_2) composer;
        ((Integer) changed).intValue();
        switch (kind) {
            case 0: {
                final int CREATOR = g1.i_2.J(1);
                ReaderSupport.ColoredBorder(modifier, pool, CREATOR);
                return Unit.INSTANCE;
            }
            case 1: {
                final int CREATOR = g1.i_2.J(1);
                h0.o_2.a(modifier, pool, CREATOR);
                return Unit.INSTANCE;
            }
            default: {
                // The divider passes 7 to g1.i_2.J where the other branches pass 1, and the result
                // goes to the composable as its last argument.
                final int CREATOR = g1.i_2.J(7);
                LoginEntryComposables.OrDivider(modifier, pool, CREATOR);
                return Unit.INSTANCE;
            }
        }
    }
}
