package app.image;

import coroutines.DispatcherHolder;
import coroutines.JobHandle;
import coroutines.ScopeFactory;
import dispatch.DispatcherContext;
import dispatch.DispatcherPool;
import app.utils.AppUtils;

/**
 * Holds one process-wide scope, built from a fresh job and the default dispatcher when this class
 * first loads.
 */
public abstract class ImageLoaderHolder {
  public static final yw.d_2 defaultLoader;

  static {
    JobHandle job = ScopeFactory.newJob();
    // Reading the holder makes sure its static state is initialized before the scope is built.
    DispatcherContext dispatcher = DispatcherHolder.dispatcher;
    defaultLoader = ScopeFactory.newScope(AppUtils.combine(job, DispatcherPool.defaultDispatcher));
  }
}
