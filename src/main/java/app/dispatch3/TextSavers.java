/*
 * Holds shared saver objects, created in source order at class load and interleaved with the two
 * static blocks. Most are SpeechServiceHub instances whose first argument is always 21; the rest
 * are FunctionPairSaver instances. The static save helper applies a saver to a value and returns
 * Boolean.FALSE whenever the value or its saved form is null.
 */
package app.dispatch3;

import app.config.MappingFunction;
import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverScope;
import app.speech.SpeechServiceHub;

/** Saver instances built from pairs of save and restore lambdas. */
public abstract class TextSavers {
    static {
        new SpeechServiceHub(21, new com.stripe.android.ui.core.elements.m(28, (byte) 0), new MappingFunction(24));
    }

    /**
     * Each saverCaseN field uses SaveLambda(N). The partner's number need not match, as here,
     * where 5 pairs with 6.
     */
    public static final SpeechServiceHub saverCase5 = new SpeechServiceHub(21, new SaveLambda(5), new AuthLogoutResponse(6));
    public static final SpeechServiceHub saverCase17 = new SpeechServiceHub(21, new SaveLambda(17), new AuthLogoutResponse(18));
    public static final SpeechServiceHub saverCase24 = new SpeechServiceHub(21, new SaveLambda(24), new AuthLogoutResponse(20));
    public static final SpeechServiceHub saverCase26 = new SpeechServiceHub(21, new SaveLambda(26), new AuthLogoutResponse(21));
    public static final SpeechServiceHub saverCase3 = new SpeechServiceHub(21, new SaveLambda(3), new AuthLogoutResponse(3));
    public static final SpeechServiceHub saverCase14 = new SpeechServiceHub(21, new SaveLambda(14), new AuthLogoutResponse(14));
    public static final SpeechServiceHub saverCase25 = new SpeechServiceHub(21, new SaveLambda(25), new AuthLogoutResponse(22));
    public static final SpeechServiceHub saverCase27 = new SpeechServiceHub(21, new SaveLambda(27), new AuthLogoutResponse(23));
    /**
     * This field and the five that follow pair their first function with a MappingFunction instead
     * of an AuthLogoutResponse.
     */
    public static final SpeechServiceHub saverCase28 = new SpeechServiceHub(21, new SaveLambda(28), new MappingFunction(23));
    public static final SpeechServiceHub stripeElementSaver = new SpeechServiceHub(21, new com.stripe.android.ui.core.elements.m(29, (byte) 0), new MappingFunction(25));
    public static final SpeechServiceHub saverCase0 = new SpeechServiceHub(21, new SaveLambda(0), new MappingFunction(26));
    public static final SpeechServiceHub saverCase1 = new SpeechServiceHub(21, new SaveLambda(1), new MappingFunction(27));
    public static final SpeechServiceHub saverCase2 = new SpeechServiceHub(21, new SaveLambda(2), new MappingFunction(28));
    public static final SpeechServiceHub saverCase4 = new SpeechServiceHub(21, new SaveLambda(4), new MappingFunction(29));

    static {
        new SpeechServiceHub(21, new SaveLambda(6), new AuthLogoutResponse(0));
    }

    public static final SpeechServiceHub saverCase7 = new SpeechServiceHub(21, new SaveLambda(7), new AuthLogoutResponse(1));
    /**
     * FunctionPairSaver takes the restore function first, so SpanTransparencyFilter does the
     * saving and a PendingLinkHolder is saved as the Boolean it returns. ApiClient.DEFAULT
     * restores.
     */
    public static final FunctionPairSaver pendingLinkHolderSaver = new FunctionPairSaver(ApiClient.DEFAULT, SpanTransparencyFilter.INSTANCE);
    /**
     * Here AuthLogoutResponse is the restore function and SaveLambda the save function, the
     * reverse of the argument order in the SpeechServiceHub fields.
     */
    public static final FunctionPairSaver saverCase8 = new FunctionPairSaver(new AuthLogoutResponse(2), new SaveLambda(8));
    public static final FunctionPairSaver saverCase9 = new FunctionPairSaver(new AuthLogoutResponse(4), new SaveLambda(9));
    public static final FunctionPairSaver saverCase10 = new FunctionPairSaver(new AuthLogoutResponse(5), new SaveLambda(10));
    public static final SpeechServiceHub saverCase11 = new SpeechServiceHub(21, new SaveLambda(11), new AuthLogoutResponse(7));
    public static final SpeechServiceHub saverCase12 = new SpeechServiceHub(21, new SaveLambda(12), new AuthLogoutResponse(8));
    public static final FunctionPairSaver saverCase13 = new FunctionPairSaver(new AuthLogoutResponse(9), new SaveLambda(13));
    public static final FunctionPairSaver saverCase15 = new FunctionPairSaver(new AuthLogoutResponse(10), new SaveLambda(15));
    public static final FunctionPairSaver saverCase16 = new FunctionPairSaver(new AuthLogoutResponse(11), new SaveLambda(16));
    public static final SpeechServiceHub saverCase18 = new SpeechServiceHub(21, new SaveLambda(18), new AuthLogoutResponse(12));
    public static final SpeechServiceHub saverCase19 = new SpeechServiceHub(21, new SaveLambda(19), new AuthLogoutResponse(13));
    public static final SpeechServiceHub saverCase20 = new SpeechServiceHub(21, new SaveLambda(20), new AuthLogoutResponse(15));
    public static final FunctionPairSaver saverCase21 = new FunctionPairSaver(new AuthLogoutResponse(16), new SaveLambda(21));
    public static final FunctionPairSaver saverCase22 = new FunctionPairSaver(new AuthLogoutResponse(17), new SaveLambda(22));
    public static final FunctionPairSaver saverCase23 = new FunctionPairSaver(new AuthLogoutResponse(19), new SaveLambda(23));

    /**
     * A null value never reaches the saver and yields Boolean.FALSE. A null result from saver.save
     * also yields Boolean.FALSE. Any other result is returned unchanged.
     */
    public static final Object save(Object obj, Saver saver, SaverScope saverScope) {
        Object save;
        return (obj == null || (save = saver.save(saverScope, obj)) == null) ? Boolean.FALSE : save;
    }
}
