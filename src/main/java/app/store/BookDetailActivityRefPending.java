package app.store;

/** Members of BookDetailActivityRef that nothing in the app calls; moved out unchanged: they need classes that exist
 * nowhere (app.reader.ReaderSettings, android.support.v4.media.session.r) and obfuscated kotlinx-coroutines internals (ax, tw). */
// imports they used: app.reader.ReaderSettings, app.tts4.SdkInitializer, app.shelf.StartupCoroutine, java.lang.ref.WeakReference, kotlin.Unit
final class BookDetailActivityRefPending {
    public final java.lang.ref.WeakReference activityRef;

    public BookDetailActivityRefPending(ReaderSettings readerSettings) {
        this.activityRef = new java.lang.ref.WeakReference(readerSettings);
    }

    /**
     * The ref argument is never read, and the lookup goes through the client from SdkInitializer.
     */
    public static final android.support.v4.media.session.r lookup(BookDetailActivityRef ref, String key) {
        SdkInitializer sdkInitializer = SdkInitializer.INSTANCE;
        return SdkInitializer.getClient().repository.find(key);
    }

    // Runs StartupCoroutine on a background dispatcher and suspends until it finishes.
    public static Object runInBackground(kotlin.coroutines.jvm.internal.SuspendLambda continuation) {
        ax.f_2 defaultDispatcher = tw.n0_2.a;
        Object result = tw.d0_2.N(ax.e_2.c, new StartupCoroutine(2, 4, null), continuation);
        if (result == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return kotlin.Unit.INSTANCE;
    }

}
