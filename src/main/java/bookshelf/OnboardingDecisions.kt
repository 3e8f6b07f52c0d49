package bookshelf

import onboarding.OnboardingDecision

/** The onboarding overlay should be shown now. */
data object OnboardingShow : OnboardingDecision

/** The overlay was already shown, in this session or in an earlier one. */
data object OnboardingAlreadyShown : OnboardingDecision

/** The shelf is not in a state where the overlay may be shown. */
data object OnboardingNotEligible : OnboardingDecision
