/*
 * Resumes a suspended computeScrollTarget call on its DecorationGrouper owner. invokeSuspend
 * records the resumed value, sets the sign bit of label and re-enters that method with null
 * references, zero int arguments and this object last.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.callbacks.DispatchFunction0;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PagingContinuation
  extends ContinuationImpl
{
  public PagingContinuation(DecorationGrouper owner, ContinuationImpl completion)
  {
    super(completion);
    this.owner = owner;
  }

  public Object result;
  public int label;
  public int flags;
  public ReaderNavigator state;
  public SentenceScrollGeometry listener;
  public DispatchFunction0 progress;
  public LandingDecision position;
  public int count;
  public int pageIndex;
  public final DecorationGrouper owner;

  @Override
  public final Object invokeSuspend(Object result)
  {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return this.owner.computeScrollTarget(null, null, 0, 0, 0, null, this);
  }
}
