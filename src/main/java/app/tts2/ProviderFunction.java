/*
 * Dispatches small suppliers keyed by an int. Depending on the index, it returns a fixed string
 * key, Unit, an enum constant, a serializer, the current account's user id, or a newly built
 * ShelfRegistry or PurchaseStatusPoller. Case 1 passes a ProviderFunction(2) into the registry, so
 * the registry gets the user id lookup as a callback rather than as a value.
 */
package app.tts2;

import app.model.serial.ReadingProgression;
import app.store.PurchaseStatusPoller;
import app.store.ShelfRegistry;
import app.tts4.SdkInitializer;
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity;
import com.pelnetec.talnenia.ui.store.ProductActiveActivity;
import drm.RetryCoroutine;
import entity.store.serializers.ProductType;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.LongSerializer;

/**
 * One Function0 per index. invoke switches on the index and builds a new result on each call for
 * most branches. Indices that nothing builds are in ProviderFunctionPending; any other value
 * throws.
 */
public final class ProviderFunction implements Function0 {
    /**
     * Fixed at construction; it selects the branch that every invoke takes.
     */
    public final int index;

    public ProviderFunction(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 1: {
                // A SupervisorJob keeps one failing child coroutine from cancelling its siblings.
                // The scope joins it with the Main dispatcher, and each call builds a new job and
                // scope.
                CompletableJob job = SupervisorKt.SupervisorJob(null);
                CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                CoroutineScope scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getMain()));
                ProviderFunction provider = new ProviderFunction(2);
                return new ShelfRegistry(scope, provider);
            }
            case 2: {
                SdkInitializer sdkInitializer = SdkInitializer.INSTANCE;
                // Looked up on every invoke rather than cached, so each call reads the account as
                // it stands at that moment.
                return SdkInitializer.requireSdk().getAccount().userId();
            }
            // The string cases return literals, so repeated calls yield the same interned
            // instance. Cases 1, 5 and 18, by contrast, allocate new objects each time.
            case 3:
                return "screen.edition_purchase_warning.root";
            case 4:
                return "screen.edition_purchase_warning.books";
            case 5: {
                String checkoutProcess = OrderConfirmActivity.PROCESS_TOKEN;
                // The two retries differ only in their second argument, 5 versus 6, and are passed
                // to the poller in that order.
                RetryCoroutine firstRetry = new RetryCoroutine(2, 5, null);
                RetryCoroutine secondRetry = new RetryCoroutine(2, 6, null);
                return new PurchaseStatusPoller((Function2) firstRetry, (Function2) secondRetry);
            }
            case 7:
                return Unit.INSTANCE;
            case 8: {
                int defaultFlag = ProductActiveActivity.DEFAULT_FLAG;
                return ProductType.ACTIVITY;
            }
            case 9: {
                int defaultFlag = ProductActiveActivity.DEFAULT_FLAG;
                return Unit.INSTANCE;
            }
            case 10:
                return "screen.purchase_guide.root";
            case 11:
                return "screen.purchase_guide.copy_link";
            case 12:
                return "screen.purchase_guide.open_browser";
            case 13:
                return "screen.purchase_guide.help_center";
            case 15:
                return ReadingProgression.Companion.serializer();
            case 18: {
                LongSerializer elementSerializer = LongSerializer.INSTANCE;
                // Builds a serializer for a list of Long values, as a new instance on each call.
                return new ArrayListSerializer(elementSerializer);
            }
            case 19:
                return Unit.INSTANCE;
        }
        // Any index without a case, such as 0, 6, 14, 16 or 17, falls through to here.
        throw new IllegalArgumentException("ProviderFunction index " + this.index);
    }
}
