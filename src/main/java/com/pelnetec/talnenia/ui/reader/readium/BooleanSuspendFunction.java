/*
 * Wraps one Boolean in a Kotlin suspend lambda that takes a value and a continuation. invoke
 * unboxes the value, then create builds a fresh instance that holds it, and invokeSuspend runs on
 * that copy at once. The held value is therefore read from the copy, not from the instance that
 * was invoked. The kind field picks both the copy's kind and the branch in invokeSuspend. Every
 * branch returns a Boolean rather than COROUTINE_SUSPENDED, so the result comes back in the same
 * call.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

// Suspend lambda over a Boolean; kinds 1 to 3 return the negated value, the others return it unchanged.
public final class BooleanSuspendFunction extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Chooses the branch in create, invoke and invokeSuspend; a copy made by create gets the kind
     * that create passes, which is not always this one.
     */
    public final int kind;
    /**
     * create sets this on each copy it returns, and invokeSuspend reads it.
     */
    public boolean value;

    /**
     * create always passes arity 2, matching the value-and-continuation pair that Function2
     * receives.
     */
    public BooleanSuspendFunction(int arity, int kind, Continuation continuation) {
        super(arity, continuation);
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (kind) {
            case 0:
                BooleanSuspendFunction copy = new BooleanSuspendFunction(2, 0, continuation);
                copy.value = ((Boolean) obj).booleanValue();
                return copy;
            case 1:
                BooleanSuspendFunction copy2 = new BooleanSuspendFunction(2, 1, continuation);
                copy2.value = ((Boolean) obj).booleanValue();
                return copy2;
            case 2:
                BooleanSuspendFunction copy3 = new BooleanSuspendFunction(2, 2, continuation);
                copy3.value = ((Boolean) obj).booleanValue();
                return copy3;
            case 3:
                BooleanSuspendFunction copy4 = new BooleanSuspendFunction(2, 3, continuation);
                copy4.value = ((Boolean) obj).booleanValue();
                return copy4;
            default:
                BooleanSuspendFunction copy5 = new BooleanSuspendFunction(2, 4, continuation);
                copy5.value = ((Boolean) obj).booleanValue();
                return copy5;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int currentKind = this.kind;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        Continuation continuation = (Continuation) obj2;
        switch (currentKind) {
            case 0:
                return ((BooleanSuspendFunction) create(Boolean.valueOf(booleanValue), continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((BooleanSuspendFunction) create(Boolean.valueOf(booleanValue), continuation)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((BooleanSuspendFunction) create(Boolean.valueOf(booleanValue), continuation)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((BooleanSuspendFunction) create(Boolean.valueOf(booleanValue), continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((BooleanSuspendFunction) create(Boolean.valueOf(booleanValue), continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (kind) {
            case 0:
                boolean flag = this.value;
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                n8.a_2.K(obj);
                return Boolean.valueOf(flag);
            case 1:
                boolean flag2 = this.value;
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                n8.a_2.K(obj);
                return Boolean.valueOf(true ^ flag2);
            case 2:
                boolean flag3 = this.value;
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended3 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                n8.a_2.K(obj);
                return Boolean.valueOf(true ^ flag3);
            case 3:
                boolean flag4 = this.value;
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended4 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                n8.a_2.K(obj);
                return Boolean.valueOf(true ^ flag4);
            default:
                boolean flag5 = this.value;
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended5 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                n8.a_2.K(obj);
                return Boolean.valueOf(flag5);
        }
    }
}
