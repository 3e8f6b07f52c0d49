/*
 * Supplies DefaultIsEligibleForConfirmationChallenge instances. create stores a provider of
 * IsCardPaymentMethodForChallenge, and each get call reads from that provider. The result is
 * passed to newInstance, which constructs a new checker on every call.
 */
package com.stripe.android.paymentelement.confirmation;

import app.di.provider.Provider2;

public final class DefaultIsEligibleForConfirmationChallenge_Factory implements Provider2 {
    private final Provider2 isCardPaymentMethodForChallengeProvider;

    private DefaultIsEligibleForConfirmationChallenge_Factory(Provider2 isCardPaymentMethodForChallengeProvider) {
        this.isCardPaymentMethodForChallengeProvider = isCardPaymentMethodForChallengeProvider;
    }

    public static DefaultIsEligibleForConfirmationChallenge_Factory create(Provider2 isCardPaymentMethodForChallengeProvider) {
        return new DefaultIsEligibleForConfirmationChallenge_Factory(isCardPaymentMethodForChallengeProvider);
    }

    /**
     * Lets callers that already hold the dependency build an instance directly, without going
     * through a provider.
     */
    public static DefaultIsEligibleForConfirmationChallenge newInstance(IsCardPaymentMethodForChallenge isCardPaymentMethodForChallenge) {
        return new DefaultIsEligibleForConfirmationChallenge(isCardPaymentMethodForChallenge);
    }

    @Override
    public DefaultIsEligibleForConfirmationChallenge get() {
        // The provider is read on each get call, not at create time. An object of another type
        // throws ClassCastException here.
        return newInstance((IsCardPaymentMethodForChallenge) this.isCardPaymentMethodForChallengeProvider.get());
    }
}
