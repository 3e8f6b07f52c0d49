/*
 * Resumes a suspended ReadiumReaderActivity.openBook call for one activity. invokeSuspend stores
 * the incoming value, sets the sign bit of label and calls openBook again, passing this object as
 * its last argument.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import com.pelnetec.talnenia.drm.BookLease;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.reader5.ReaderStore;

public final class OpenBookContinuation2 extends ContinuationImpl  {
  public Object result;
  public int label;
  public ReadiumBookSession controller;
  public io.sentry.internal.debugmeta.c_2 debugMeta;
  public BookLease license;
  public String title;
  public String bookId;
  public String path;
  public ReaderStore session;
  public final ReadiumReaderActivity activity;

  public OpenBookContinuation2(ReadiumReaderActivity activity, ContinuationImpl completion) {
    super(completion);
    this.activity = activity;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    // The four data arguments are null, and whatever openBook returns goes back unchanged to
    // whoever resumed this object.
    return ReadiumReaderActivity.openBook(this.activity, null, null, null, null, this);
  }
}
