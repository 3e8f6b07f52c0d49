/*
 * A draw listener with two behaviours, chosen by the constructor through kind. Kind 0, built with
 * a FixedPagingView, posts a PostDrawAction on that view on each draw. Kind 1 holds a view in an
 * AtomicReference, so only its first draw acts: it adds a global layout listener and puts the
 * runnable at the front of the main-thread queue. installDrawListener attaches a kind 1 listener
 * to an activity's decor view. If the decor view does not exist yet, it wraps the window callback
 * instead. attachDrawListener does the attaching, and below API 26 it can defer until the view is
 * attached.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.util.concurrent.atomic.AtomicReference;

import app.callbacks.PostDrawAction;
import app.render.AttachListener;
import kotlin.jvm.functions.Function0;

public final class OnDrawOnceListener implements ViewTreeObserver.OnDrawListener {

    /**
     * Kind 0: the FixedPagingView. Kind 1: a Handler on the main looper.
     */
    public final Object anchor;
    /**
     * Kind 0: the ViewTreeObserver. Kind 1: an AtomicReference holding the target view until the
     * first draw clears it.
     */
    public final Object holder;
    public final int kind;
    /**
     * Kind 0: a Function0 callback. Kind 1: the Runnable to post.
     */
    public final Object target;

    public OnDrawOnceListener(View targetView, Runnable action) {
        this.kind = 1;
        this.anchor = new Handler(Looper.getMainLooper());
        this.holder = new AtomicReference(targetView);
        this.target = action;
    }

    public final void onDraw() {
        View targetView;
        switch (this.kind) {
            case 0:
                FixedPagingView fixedPagingView = (FixedPagingView) this.anchor;
                fixedPagingView.post(new PostDrawAction(
                        (ViewTreeObserver) this.holder, this, fixedPagingView, (Function0) this.target, 2));
                break;
            default:
                AtomicReference atomicReference = (AtomicReference) this.holder;
                Runnable runnable = (Runnable) this.target;
                // getAndSet(null) makes the first draw take the view. Every later draw sees null
                // and does nothing.
                targetView = (View) atomicReference.getAndSet(null);
                if (targetView != null) {
                    targetView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new com.stripe.android.uicore.navigation.a_2(this, targetView));
                    ((Handler) this.anchor).postAtFrontOfQueue(runnable);
                    break;
                } else {
                    break;
                }
        }
    }

    public OnDrawOnceListener(FixedPagingView view, ViewTreeObserver treeObserver, Function0 callback) {
        this.kind = 0;
        this.anchor = view;
        this.holder = treeObserver;
        this.target = callback;
    }

    public static void installDrawListener(Activity activity, Runnable run, io.sentry.android.core.i0_2 provider) {
        Window window = activity.getWindow();
        // Without a window nothing is installed and run never fires.
        if (window == null) return;

        View decorView = window.peekDecorView();
        if (decorView != null) {
            attachDrawListener(decorView, run, provider);
        } else {
            // No decor view yet: wrap the window callback so the listener is attached once content appears.
            Window.Callback callback = window.getCallback();
            Window.Callback wrappedCallback = new io.sentry.android.core.performance.h_2(
                    callback != null ? callback : new io.sentry.android.core.internal.gestures.b_2(),
                    new PostDrawAction(window, callback, run, provider, 5));
            window.setCallback(wrappedCallback);
        }
    }

    public static void attachDrawListener(View view, Runnable run, io.sentry.android.core.i0_2 provider) {
        OnDrawOnceListener impl = new OnDrawOnceListener(view, run);
        provider.getClass();
        // provider.getClass() throws NullPointerException when provider is null. Below API 26, if
        // the observer is not alive or the view is detached, the listener is installed through an
        // attach-state listener rather than directly.
        if (Build.VERSION.SDK_INT < 26 && !(view.getViewTreeObserver().isAlive() && view.isAttachedToWindow())) {
            AttachListener attachListener = new AttachListener(3, impl);
            view.addOnAttachStateChangeListener(attachListener);
        } else {
            view.getViewTreeObserver().addOnDrawListener(impl);
        }
    }
}
