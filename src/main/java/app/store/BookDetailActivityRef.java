package app.store;

import app.reader.ReaderSettings;
import app.tts4.SdkInitializer;
import app.shelf.StartupCoroutine;

import com.pelnetec.talnenia.ui.store.BookDetailActivity;

import java.lang.ref.WeakReference;

import kotlin.Unit;

public final class BookDetailActivityRef {
    /**
     * Held weakly, so this holder does not keep the activity alive.
     */
    public final WeakReference activityRef;

    public BookDetailActivityRef(ReaderSettings readerSettings) {
        this.activityRef = new WeakReference(readerSettings);
    }

    public BookDetailActivityRef(BookDetailActivity bookDetailActivity) {
        this.activityRef = new WeakReference(bookDetailActivity);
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
        return Unit.INSTANCE;
    }

    /**
     * Returns null if the activity was collected, is finishing or is destroyed, so callers never
     * get an activity that is going away.
     */
    public BookDetailActivity getActivity() {
        Object obj;
        Object obj2 = this.activityRef.get();
        BookDetailActivity bookDetailActivity = (BookDetailActivity) obj2;
        if (bookDetailActivity == null || bookDetailActivity.isFinishing() || bookDetailActivity.isDestroyed()) {
            obj = null;
        } else {
            obj = bookDetailActivity;
        }
        return (BookDetailActivity) obj;
    }
}
