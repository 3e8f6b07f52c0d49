package app.inject

import app.providers.ValueProvider

/** A provider that builds its value from other providers. */
interface ValueFactory : ValueProvider
