/*
 * Runs one of three unrelated background jobs, chosen by kind, and carries each job's inputs
 * untyped in five Object fields that run casts back. Kind 0 passes a download session, binder,
 * string, service and task to the binder's startTransfer. Kind 1 builds a Sentry view hierarchy
 * for one view and hands it to a waiting thread through an AtomicReference and a CountDownLatch.
 * Any other kind resolves a text style and prepares a paragraph measurement inside a nested
 * Compose snapshot. Throwables from any branch leave run unwrapped through sneakyThrow.
 */
package com.pelnetec.talnenia.tools.download;

import android.os.Trace;
import android.view.View;

import app.dispatch3.AppContainer;
import app.dispatch3.LinkSignupState;
import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.android.core.ViewHierarchyEventProcessor;
import io.sentry.protocol.ViewHierarchy;
import io.sentry.protocol.ViewHierarchyNode;
import j3.FontResolver;
import n3.ParagraphMeasurer;
import androidx.compose.runtime.snapshots.MutableSnapshot;
import androidx.compose.runtime.snapshots.Snapshot;
import s1.Snapshots;
import s3.Density;
import androidx.compose.ui.unit.LayoutDirection;
import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

/**
 * Callers must pass the five objects in the order that their kind's branch casts them. A
 * mismatched set fails with ClassCastException only when run executes, not at construction.
 */
public final class BackgroundTaskRunnable implements Runnable {
    /**
     * 0 selects the transfer start and 1 the view hierarchy capture. Every other value selects the
     * text measurement.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public BackgroundTaskRunnable(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
        this.fifth = obj5;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    DownloadSession3 downloadSession3 = (DownloadSession3) this.first;
                    DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) this.second;
                    String str = (String) this.third;
                    DownloadService downloadService = (DownloadService) this.fourth;
                    DownloadTask downloadTask = (DownloadTask) this.fifth;
                    DownloadService.DownloadBinder.startTransfer(downloadSession3, downloadBinder, str, downloadService, downloadTask);
                    return;
                case 1:
                    // The latch is counted down only after the hierarchy is stored, so a thread
                    // released by it finds the reference set. On failure the error is logged, and
                    // neither the reference nor the latch is touched.
                    AtomicReference atomicReference = (AtomicReference) this.first;
                    View view = (View) this.second;
                    List list = (List) this.third;
                    CountDownLatch countDownLatch = (CountDownLatch) this.fourth;
                    ILogger logger = (ILogger) this.fifth;
                    try {
                        // The hierarchy's root list holds one node, the one for the given view.
                        // addChildren then attaches that view's descendants under the node and
                        // receives the third constructor argument as its list.
                        ArrayList arrayList = new ArrayList(1);
                        ViewHierarchy viewHierarchy = new ViewHierarchy("android_view_system", arrayList);
                        ViewHierarchyNode node = ViewHierarchyEventProcessor.viewToNode(view);
                        arrayList.add(node);
                        ViewHierarchyEventProcessor.addChildren(view, node, list);
                        atomicReference.set(viewHierarchy);
                        countDownLatch.countDown();
                        return;
                    } catch (Throwable th) {
                        logger.log(SentryLevel.ERROR, "Failed to process view hierarchy.", th);
                        return;
                    }
                default:
                    LinkSignupState linkSignupState = (LinkSignupState) this.first;
                    LayoutDirection layoutDirection = (LayoutDirection) this.second;
                    String str2 = (String) this.third;
                    Density density = (Density) this.fourth;
                    FontResolver fontResolver = (FontResolver) this.fifth;
                    // The outer finally ends this trace section on every path, including the
                    // read-only snapshot exception below.
                    Trace.beginSection("BackgroundTextMeasurement");
                    try {
                        Snapshot currentSnapshot = Snapshots.current();
                        MutableSnapshot mutableSnapshot = null;
                        // Only a current MutableSnapshot can host a nested mutable snapshot. Any
                        // other current snapshot leaves nestedSnapshot null and leads to the
                        // IllegalStateException.
                        if (currentSnapshot instanceof MutableSnapshot) {
                            mutableSnapshot = (MutableSnapshot) currentSnapshot;
                        }
                        MutableSnapshot nestedSnapshot = mutableSnapshot == null ? null : mutableSnapshot.takeNestedMutableSnapshot(null, null);
                        if (nestedSnapshot == null) {
                            throw new IllegalStateException("Cannot create a mutable snapshot of an read-only snapshot");
                        }
                        try {
                            // makeCurrent returns the snapshot that was current before. The inner
                            // finally restores it even when measurement throws, so this thread
                            // does not stay on the nested snapshot.
                            Snapshot previousSnapshot = nestedSnapshot.makeCurrent();
                            try {
                                // Style defaults are resolved against the layout direction before
                                // the paragraph is built with empty lists for both list arguments.
                                // Nothing returned by prepare is kept.
                                LinkSignupState resolvedStyle = AppContainer.resolveDefaults(linkSignupState, layoutDirection);
                                new ParagraphMeasurer(str2, resolvedStyle, EmptyList.INSTANCE, EmptyList.INSTANCE, fontResolver, density).prepare();
                                Unit unit = Unit.INSTANCE;
                            } finally {
                                Snapshot.restoreCurrent(previousSnapshot);
                            }
                        } catch (Throwable th3) {
                            // A failed measurement discards the nested snapshot without applying it.
                            nestedSnapshot.dispose();
                            throw th3;
                        }
                        // Reached only when measurement did not throw. The nested snapshot's
                        // changes are applied to its parent, and check throws if the apply result
                        // reports a failure. Dispose then runs only after a successful check.
                        nestedSnapshot.apply().check();
                        nestedSnapshot.dispose();
                    } finally {
                        Trace.endSection();
                    }
                    return;
            }
        } catch (Throwable th5) {
            // sneakyThrow always throws, so this throw statement never completes. It lets checked
            // throwables escape run, which declares none, without a wrapping exception.
            throw sneakyThrow(th5);
        }
    }

    /**
     * T is erased, so the cast performs no runtime check and the original throwable is rethrown
     * unchanged. Java's checked-exception rules see only the generic T.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
