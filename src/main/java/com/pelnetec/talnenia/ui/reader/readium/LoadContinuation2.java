package com.pelnetec.talnenia.ui.reader.readium;

import body.SessionRef;
import ct.c_2;
import timing.TimingRecord;

public final class LoadContinuation2 extends c_2  {
  public Object result;
  public int label;
  public int index;
  public TimingRecord pageInfo;
  public ResourceResponse reader;
  public SessionRef request;
  public final ResourceResponse owner;

  public LoadContinuation2(ResourceResponse owner, c_2 completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // The sign bit marks a resumption, and label's low bits keep their value. fetchAndCopy is
    // re-entered with this object.
    this.label |= Integer.MIN_VALUE;
    return ResourceResponse.fetchAndCopy(this.owner, null, this);
  }
}
