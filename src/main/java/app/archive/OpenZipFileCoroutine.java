/*
 * Runs a suspend block that opens a File as a ZipFile, pairs it with the file in a
 * SelectTextGetter and returns a ResultSuccess, or turns a thrown exception into a ResultFailure.
 * Copies made by create carry the variant forward, and invokeSuspend branches on it. Variant 0
 * keeps ZipException detail in a ZipFailure and wraps access errors in ErrorResult. Any other
 * variant reports every malformed archive as the shared ZipFormatError.INSTANCE and wraps access
 * errors in ErrorDetailResult. The body contains no suspension point, so each call returns its
 * result directly.
 */
package app.archive;

import app.channel.IoFailure;
import app.channel.ZipFailure;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import app.result.ResultBase;
import app.result.ResultFailure;
import app.result.ResultSuccess;
import app.outcome.ZipErrorDetail;
import app.reader.file.FileAccessError;
import app.result.ErrorDetailResult;
import app.result.ErrorResult;
import app.result.ZipFormatError;
import app.result.Results;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/** Opens a ZIP archive and wraps the outcome in a result; the variant selects how failures are reported. */
public final class OpenZipFileCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Value 0 selects the first branch of each switch; every other value takes the default branch.
     */
    public final int variant;
    /**
     * The archive to open; passed unchanged into every copy made by create.
     */
    public final File $file;

    public OpenZipFileCoroutine(File file, Continuation continuation, int variant) {
        // Arity 2 matches Function2: a CoroutineScope and a Continuation.
        super(2, continuation);
        this.variant = variant;
        this.$file = file;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Builds a fresh instance bound to the new continuation. Any variant other than 0 becomes
        // 1, which behaves the same because invokeSuspend only tests for 0.
        switch (this.variant) {
            case 0:
                return new OpenZipFileCoroutine(this.$file, continuation, 0);
            default:
                return new OpenZipFileCoroutine(this.$file, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.variant;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        // Both branches create a fresh copy and start it with Unit, so the receiver's own state is
        // never resumed.
        switch (variant) {
            case 0:
                return ((OpenZipFileCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((OpenZipFileCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int variant = this.variant;
        File file = this.$file;
        switch (variant) {
            case 0:
                {
                    CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    // Checks the resume value before the archive is touched.
                    Results.throwOnFailure(obj);
                    ResultBase result;
                    try {
                        // The ZipFile constructor opens and reads the archive eagerly, so format
                        // and access problems surface here as the exceptions caught below; on
                        // success the open ZipFile is handed to SelectTextGetter.
                        SelectTextGetter selectTextGetter = new SelectTextGetter(new ZipFile(file), file);
                        result = new ResultSuccess(selectTextGetter);
                    } catch (FileNotFoundException e) {
                        ErrorResult errorResult = new ErrorResult(new IoFailure(new FileAccessError(e)));
                        result = new ResultFailure(errorResult);
                    } catch (ZipException e) {
                        ErrorResult errorResult = new ErrorResult(new ZipFailure(new ZipErrorDetail(e)));
                        result = new ResultFailure(errorResult);
                    } catch (SecurityException e) {
                        ErrorResult errorResult = new ErrorResult(new IoFailure(new FileAccessError(e)));
                        result = new ResultFailure(errorResult);
                    } catch (IOException e) {
                        ErrorResult errorResult = new ErrorResult(new IoFailure(new FileAccessError(e)));
                        result = new ResultFailure(errorResult);
                    }
                    return result;
                }
            default:
                {
                    CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    Results.throwOnFailure(obj);
                    ResultBase result;
                    try {
                        SelectTextGetter selectTextGetter = new SelectTextGetter(new ZipFile(file), file);
                        result = new ResultSuccess(selectTextGetter);
                    } catch (ZipException e) {
                        // The exception detail is dropped, so every malformed archive yields the
                        // same singleton failure.
                        result = new ResultFailure(ZipFormatError.INSTANCE);
                    } catch (SecurityException e) {
                        ErrorDetailResult errorDetailResult = new ErrorDetailResult(new IoFailure(new FileAccessError(e)));
                        result = new ResultFailure(errorDetailResult);
                    } catch (IOException e) {
                        ErrorDetailResult errorDetailResult = new ErrorDetailResult(new IoFailure(new FileAccessError(e)));
                        result = new ResultFailure(errorDetailResult);
                    }
                    return result;
                }
        }
    }
}
