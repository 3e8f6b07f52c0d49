/*
 * Suspend lambda that reads the text of one chapter through the activity's legacyTextOffsetMapper.
 * Base 0 loads the text and blanks unreadable ranges through ReadableTextFilter; any other base
 * returns readTextOrNull as it stands. create makes a fresh instance with the same activity,
 * chapterHref and mode, and invoke builds one and runs it with Unit. Neither branch suspends: each
 * returns a String or null at once.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class ReaderLocatorLookup extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
  public final int base;
  public final ReadiumReaderActivity this$0;
  public final String chapterHref;

  public ReaderLocatorLookup(ReadiumReaderActivity readiumReaderActivity, String str,
      Continuation continuation, int i) {
    super(2, continuation);
    this.base = i;
    this.this$0 = readiumReaderActivity;
    this.chapterHref = str;
  }

  @Override
  public final Continuation create(Object obj, Continuation continuation) {
    // Every nonzero base is rebuilt as mode 1, so only modes 0 and 1 act differently.
    switch (base) {
      case 0:
        return new ReaderLocatorLookup(this.this$0, this.chapterHref, continuation, 0);
      default:
        return new ReaderLocatorLookup(this.this$0, this.chapterHref, continuation, 1);
    }
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    switch (this.base) {
      case 0:
        return ((ReaderLocatorLookup) create((kotlinx.coroutines.CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
      default:
        return ((ReaderLocatorLookup) create((kotlinx.coroutines.CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    String readOrFallbackOffsets;
    switch (base) {
      case 0:
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Runs on the resume value before any work, as the first step of both branches.
        n8.a_2.K(obj);
        LegacyTextOffsetMapper legacyTextOffsetMapper = this.this$0.legacyTextOffsetMapper;
        String ensureLoaded =
            legacyTextOffsetMapper != null ? legacyTextOffsetMapper.ensureLoaded(this.chapterHref) : null;
        // Null when the mapper is missing or ensureLoaded returns null; the filter is skipped in
        // that case.
        if (ensureLoaded == null) {
          readOrFallbackOffsets = null;
        } else {
          // Reached only when the mapper is non-null, because ensureLoaded could not have returned
          // text otherwise. The ranges come from the same chapterHref.
          readOrFallbackOffsets = ReadableTextFilter.blankNonReadable(ensureLoaded,
              legacyTextOffsetMapper.getOffsetRanges(this.chapterHref));
        }
        return readOrFallbackOffsets;
      default:
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        n8.a_2.K(obj);
        LegacyTextOffsetMapper legacyTextOffsetMapper4 = this.this$0.legacyTextOffsetMapper;
        // A missing mapper yields null rather than throwing.
        return legacyTextOffsetMapper4 != null
            ? legacyTextOffsetMapper4.readTextOrNull(this.chapterHref)
            : null;
    }
  }
}
