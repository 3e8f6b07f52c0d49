package locks

/** The monitor that serializes view model lookups on one provider (see AppStateHolder.getViewModel). */
class ProviderLock
