/*
 * Suspend lambda bound to one chapterHref string that runs one of seven probes, chosen by base.
 * Mode 0 checks whether the string form of an i00.y_2 argument's field a equals chapterHref. Mode
 * 1 passes chapterHref to update on a new SDK config. Mode 2 fetches chapterHref from the SDK
 * repository, and modes 3 to 6 look it up with find. Each call to invoke builds a new instance
 * through create and runs it at once, with no suspension.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import app.tts4.SdkInitializer;

public final class ResourceProbeTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
  public final int base;
  public final String chapterHref;
  /**
   * Not the outer instance: create stores the invoke argument here, an i00.y_2 for mode 0 and a
   * CoroutineScope for the other modes.
   */
  public Object this$0;

  /**
   * The constructor leaves this$0 unset; only instances built by create carry it, and mode 0 casts
   * it to i00.y_2, so create must run before invokeSuspend.
   */
  public ResourceProbeTask(String str, int i, Continuation continuation) {
    super(2, continuation);
    this.base = i;
    this.chapterHref = str;
  }

  @Override
  public final Continuation create(Object obj, Continuation continuation) {
    ResourceProbeTask resourceProbeTask;
    switch (this.base) {
      case 0:
        resourceProbeTask = new ResourceProbeTask(this.chapterHref, 0, continuation);
        resourceProbeTask.this$0 = obj;
        return resourceProbeTask;
      case 1:
        resourceProbeTask = new ResourceProbeTask(this.chapterHref, 1, continuation);
        resourceProbeTask.this$0 = obj;
        return resourceProbeTask;
      case 2:
        resourceProbeTask = new ResourceProbeTask(this.chapterHref, 2, continuation);
        resourceProbeTask.this$0 = obj;
        return resourceProbeTask;
      case 3:
        resourceProbeTask = new ResourceProbeTask(this.chapterHref, 3, continuation);
        resourceProbeTask.this$0 = obj;
        return resourceProbeTask;
      case 4:
        resourceProbeTask = new ResourceProbeTask(this.chapterHref, 4, continuation);
        resourceProbeTask.this$0 = obj;
        return resourceProbeTask;
      case 5:
        resourceProbeTask = new ResourceProbeTask(this.chapterHref, 5, continuation);
        resourceProbeTask.this$0 = obj;
        return resourceProbeTask;
      // Any base above 5 is rebuilt as mode 6, which behaves like modes 3 to 5.
      default:
        resourceProbeTask = new ResourceProbeTask(this.chapterHref, 6, continuation);
        resourceProbeTask.this$0 = obj;
        return resourceProbeTask;
    }
  }

  /**
   * Builds a new instance on each call, so separate invocations never share this$0.
   */
  @Override
  public final Object invoke(Object obj, Object obj2) {
    switch (this.base) {
      case 0:
        // Only mode 0 casts its first argument to i00.y_2. Passing a CoroutineScope there, or an
        // i00.y_2 to the other modes, throws ClassCastException.
        return ((ResourceProbeTask) create((i00.y_2) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
      case 1:
        return ((ResourceProbeTask) create((kotlinx.coroutines.CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
      case 2:
        return ((ResourceProbeTask) create((kotlinx.coroutines.CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
      case 3:
        return ((ResourceProbeTask) create((kotlinx.coroutines.CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
      case 4:
        return ((ResourceProbeTask) create((kotlinx.coroutines.CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
      case 5:
        return ((ResourceProbeTask) create((kotlinx.coroutines.CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
      default:
        return ((ResourceProbeTask) create((kotlinx.coroutines.CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    Object result;
    switch (this.base) {
      case 0:
        i00.y_2 locator = (i00.y_2) this.this$0;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        n8.a_2.K(obj);
        // Compares text through toString and equals, so values of any type that print the same
        // match. A null a throws NullPointerException.
        return Boolean.valueOf(locator.a.toString().equals(this.chapterHref));
      case 1:
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) this.this$0;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        n8.a_2.K(obj);
        // Any Throwable from creating or updating the config is caught and passed to n8.a_2.n. The
        // mode returns Unit either way, so the caller cannot tell failure from success.
        try {
          SdkInitializer sdkInitializer = SdkInitializer.INSTANCE;
          SdkInitializer.createSdkConfig().update(this.chapterHref);
        } catch (Throwable th) {
          // The value n8.a_2.n returns is dropped here, unlike in the lookup modes, which keep it
          // as the result.
          n8.a_2.n(th);
        }
        return Unit.INSTANCE;
      case 2:
        kotlinx.coroutines.CoroutineScope coroutineScope2 = (kotlinx.coroutines.CoroutineScope) this.this$0;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons3 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        n8.a_2.K(obj);
        try {
          SdkInitializer sdkInitializer2 = SdkInitializer.INSTANCE;
          // requireSdk runs inside the try, so anything it throws is caught along with failures
          // from fetch.
          result = SdkInitializer.requireSdk().repository.fetch(this.chapterHref);
        } catch (Throwable th2) {
          // The caught Throwable is passed to n8.a_2.n, and whatever that returns becomes the
          // result.
          result = n8.a_2.n(th2);
        }
        // A result that is a vs.n_2 becomes null, and so does a null from fetch. Any other value
        // is returned as fetched.
        return !(result instanceof vs.n_2) ? result : null;
      case 3:
        kotlinx.coroutines.CoroutineScope coroutineScope3 = (kotlinx.coroutines.CoroutineScope) this.this$0;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons4 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        n8.a_2.K(obj);
        try {
          SdkInitializer sdkInitializer3 = SdkInitializer.INSTANCE;
          // Same catch and filter as mode 2, but the lookup goes through find.
          result = SdkInitializer.requireSdk().repository.find(this.chapterHref);
        } catch (Throwable th3) {
          result = n8.a_2.n(th3);
        }
        return !(result instanceof vs.n_2) ? result : null;
      case 4:
        kotlinx.coroutines.CoroutineScope coroutineScope4 = (kotlinx.coroutines.CoroutineScope) this.this$0;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons5 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        n8.a_2.K(obj);
        try {
          SdkInitializer sdkInitializer4 = SdkInitializer.INSTANCE;
          // Same as mode 3: find chapterHref, catch any Throwable, and turn a vs.n_2 result into
          // null.
          result = SdkInitializer.requireSdk().repository.find(this.chapterHref);
        } catch (Throwable th4) {
          result = n8.a_2.n(th4);
        }
        return !(result instanceof vs.n_2) ? result : null;
      case 5:
        kotlinx.coroutines.CoroutineScope coroutineScope5 = (kotlinx.coroutines.CoroutineScope) this.this$0;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons6 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        n8.a_2.K(obj);
        try {
          SdkInitializer sdkInitializer5 = SdkInitializer.INSTANCE;
          // Same as mode 3, with the same catch and the same vs.n_2 filter.
          result = SdkInitializer.requireSdk().repository.find(this.chapterHref);
        } catch (Throwable th5) {
          result = n8.a_2.n(th5);
        }
        return !(result instanceof vs.n_2) ? result : null;
      default:
        kotlinx.coroutines.CoroutineScope coroutineScope6 = (kotlinx.coroutines.CoroutineScope) this.this$0;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons7 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        n8.a_2.K(obj);
        try {
          SdkInitializer sdkInitializer6 = SdkInitializer.INSTANCE;
          // Reached for base 6 and above; it does the same find, catch and filter as modes 3 to 5.
          result = SdkInitializer.requireSdk().repository.find(this.chapterHref);
        } catch (Throwable th6) {
          result = n8.a_2.n(th6);
        }
        return !(result instanceof vs.n_2) ? result : null;
    }
  }
}
