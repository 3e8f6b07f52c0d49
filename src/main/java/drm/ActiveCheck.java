/*
 * Deferred Boolean check: invoke asks the manager's license index whether the request's ticket is
 * valid, passing a second function chosen by kind.
 */
package drm;

import app.callbacks.QuoteEditorStrings;
import kotlin.jvm.functions.Function0;

public final class ActiveCheck implements Function0 {
    public final int kind;
    public final DrmLicenseManager source;
    public final UserResourceRef request;

    /**
     * kind is the last argument here though it is the first field; 0 selects
     * DefaultValueProvider(0) and any other value selects QuoteEditorStrings(29).
     */
    public ActiveCheck(DrmLicenseManager source, UserResourceRef request, int kind) {
        this.kind = kind;
        this.source = source;
        this.request = request;
    }

    @Override
    public final Object invoke() {
        boolean z;
        switch (kind) {
            case 0:
                DrmLicenseManager drmLicenseManager = source;
                TrialGate trialGate = drmLicenseManager.licenseIndex;
                DefaultValueProvider defaultValueProvider = new DefaultValueProvider(0);
                // DefaultValueProvider(0) returns Unit.INSTANCE when invoked.
                z = trialGate.runIfTicketValid(request, defaultValueProvider);
                break;
            default:
                DrmLicenseManager drmLicenseManager2 = source;
                TrialGate trialGate2 = drmLicenseManager2.licenseIndex;
                QuoteEditorStrings quoteEditorStrings = new QuoteEditorStrings(29);
                z = trialGate2.runIfTicketValid(request, quoteEditorStrings);
                break;
        }
        // The primitive result is boxed because Function0.invoke returns Object.
        return Boolean.valueOf(z);
    }
}
