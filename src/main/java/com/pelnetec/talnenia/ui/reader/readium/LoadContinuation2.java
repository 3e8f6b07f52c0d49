/*
 * Resumes a suspended ResourceResponse.fetchAndCopy call. invokeSuspend saves the resumed value,
 * flags label, and re-enters that static method with the owner, a null argument and this object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import body.SessionRef;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import timing.TimingRecord;

public final class LoadContinuation2 extends ContinuationImpl  {
  public Object result;
  public int label;
  public int index;
  public TimingRecord pageInfo;
  public ResourceResponse reader;
  public SessionRef request;
  public final ResourceResponse owner;

  public LoadContinuation2(ResourceResponse owner, ContinuationImpl completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // Only the sign bit is added, so whatever the low bits of label held is kept.
    this.label |= Integer.MIN_VALUE;
    return ResourceResponse.fetchAndCopy(this.owner, null, this);
  }
}
