package onboarding

/** What the shelf decides about its onboarding overlay: show it, or why not. */
interface OnboardingDecision
