/*
 * Suspend lambda with two modes chosen by $funcId, reusing its seven fields for different values
 * in each. Mode 0 resolves a table-of-contents href to a publication chapter, turns it into a
 * locator, adds a fragment when one is given, and navigates the activity's host there; it records
 * a failure reason when resolution stops early. Mode 1 calls TtsPlaybackController.startPlayback
 * with three strings, a set, two lists and the current voice id. create copies the fields into a
 * new instance of the same mode, and invoke runs that copy with Unit.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import direction.Href;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.diagnostics2.DiagnosticContext;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class TocJumpCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * In mode 0 $activity, $ctx and $nav hold the activity, the DiagnosticContext and the
     * ReadiumHost; in mode 1 they hold the Set and the two Lists for startPlayback.
     */
    public final Object $activity;
    public final Object $ctx;
    public final String $fragment;
    public final String $href;
    public final String $link;
    public final Object $nav;
    /**
     * Holds the i00.j0_2 publication in mode 0 and the TtsPlaybackController in mode 1.
     */
    public final Object $publication;
    public final int $funcId;

    /**
     * Mode 1 constructor: str, str2 and str3 go to $href, $link and $fragment, and set, list and
     * list2 go to $activity, $ctx and $nav.
     */
    public TocJumpCoroutine(tts.TtsPlaybackController ttsPlaybackController, String str, String str2, String str3, Set set, List list, List list2, Continuation continuation) {
        super(2, continuation);
        this.$funcId = 1;
        this.$publication = ttsPlaybackController;
        this.$href = str;
        this.$link = str2;
        this.$fragment = str3;
        this.$activity = set;
        this.$ctx = list;
        this.$nav = list2;
    }

    /**
     * Mode 0 constructor: str3 becomes $fragment, which is applied to the locator only when it is
     * non-empty.
     */
    public TocJumpCoroutine(String str, i00.j0_2 publication, String str2, ReadiumReaderActivity readiumReaderActivity, DiagnosticContext diagnosticContext, String str3, ReadiumHost readiumHost, Continuation continuation) {
        super(2, continuation);
        this.$funcId = 0;
        this.$href = str;
        this.$publication = publication;
        this.$link = str2;
        this.$activity = readiumReaderActivity;
        this.$ctx = diagnosticContext;
        this.$fragment = str3;
        this.$nav = readiumHost;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.$funcId) {
            case 0:
                return new TocJumpCoroutine(this.$href, (i00.j0_2) this.$publication, this.$link, (ReadiumReaderActivity) this.$activity,
                        (DiagnosticContext) this.$ctx, this.$fragment, (ReadiumHost) this.$nav, continuation);
            default:
                return new TocJumpCoroutine((tts.TtsPlaybackController) this.$publication, this.$href, this.$link, this.$fragment,
                        (Set) this.$activity, (List) this.$ctx, (List) this.$nav, continuation);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$funcId) {
            case 0:
                return ((TocJumpCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((TocJumpCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        i00.s publicationChapterForHref;
        switch (this.$funcId) {
            case 0:
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                // The body has no suspension point, so each path returns directly: Unit in mode 0,
                // and startPlayback's result in mode 1.
                n8.a_2.K(obj);
                i00.j0_2 publication = (i00.j0_2) this.$publication;
                String str = this.$href;
                Href href = oh.d_2.k(str);
                // When oh.d_2.k returns null for str, or publication.c finds nothing for the
                // parsed value, the scan below runs.
                if (href == null || (publicationChapterForHref = publication.c(href)) == null) {
                    // Falls back to the first reading-order link whose href matches.
                    Iterator it = publication.a.d.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            publicationChapterForHref = null;
                            break;
                        }
                        Object next = it.next();
                        // jw.y_2.P gets each entry's href string, str and false, and the first
                        // entry for which it returns true ends the scan.
                        if (jw.y_2.P(((i00.s) next).a.a.toString(), str, false)) {
                            publicationChapterForHref = (i00.s) next;
                            break;
                        }
                    }
                }
                // With no chapter found, the code logs a warning with the link, records
                // position_invalid, and returns without navigating.
                if (publicationChapterForHref == null) {
                    v9.Logger2.w("ReadiumReaderActivity",
                            com.google.android.gms.internal.play_billing.g0_2.l("[READER] 目录链接未命中 link=", this.$link));
                    ReadiumReaderActivity.recordJumpFailure("position_invalid", (DiagnosticContext) this.$ctx);
                    return Unit.INSTANCE;
                }
                i00.y_2 locatorFromResource = publication.d(publicationChapterForHref);
                // A chapter that publication.d cannot turn into a locator records locator_missing
                // instead.
                if (locatorFromResource == null) {
                    ReadiumReaderActivity.recordJumpFailure("locator_missing", (DiagnosticContext) this.$ctx);
                    return Unit.INSTANCE;
                }
                String str2 = this.$fragment;
                // An empty fragment keeps the locator as it is; otherwise a copy is made whose
                // locations are rebuilt with iy.d_2.y applied to the fragment.
                if (str2.length() > 0) {
                    locatorFromResource = i00.y_2.d(locatorFromResource, null, null,
                            i00.w_2.d(locatorFromResource.d, iy.d_2.y(str2), null, 30), null, 23);
                }
                ReadiumReaderActivity readiumReaderActivity = (ReadiumReaderActivity) this.$activity;
                readiumReaderActivity.markNavigationSource("toc_jump");
                ReadiumHost readiumHost = (ReadiumHost) this.$nav;
                // Navigation gets the context, host and final locator plus a HostLocatorCallback
                // built from the same host and locator. The info log is written once
                // navigateToLocator returns.
                ReadiumReaderActivity.navigateToLocator(readiumReaderActivity,
                        (DiagnosticContext) this.$ctx, readiumHost, locatorFromResource,
                        new HostLocatorCallback(readiumHost, locatorFromResource, 0));
                v9.Logger2.i("ReadiumReaderActivity",
                        com.google.android.gms.internal.play_billing.g0_2.l("[READER] 目录跳转 link=", this.$link));
                return Unit.INSTANCE;
            default:
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                n8.a_2.K(obj);
                // currentVoiceId is read when the coroutine runs, not when it was created, so a
                // voice change made in between is picked up.
                tts.TtsPlaybackController ttsPlaybackController = (tts.TtsPlaybackController) this.$publication;
                return ttsPlaybackController.startPlayback(this.$href, this.$link, this.$fragment, (Set) this.$activity,
                        (List) this.$ctx, (List) this.$nav, ttsPlaybackController.voiceConfig.currentVoiceId());
        }
    }
}
