/*
 * Keeps the suspended state of FixedPageHost.decide. index survives suspension, and invokeSuspend
 * stores the result, sets label's top bit to mark a resumption and calls decide again.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/** Continuation state of FixedPageHost.decide. */
public final class Decision extends kotlin.coroutines.jvm.internal.ContinuationImpl {
	
	public int label;
	
	public int index;
	public final FixedPageHost host;
	public Object result;
	
	public Decision(FixedPageHost reader, kotlin.coroutines.jvm.internal.ContinuationImpl c) {
		super(c);
		host = reader;
	}
	
	@Override
	public final Object invokeSuspend (Object result) {
		this.result = result;
		label |= 0x80000000;
		return host.decide(0, this);
	}
}
