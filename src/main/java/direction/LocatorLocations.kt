package direction

/** The locations of a [Locator] under the name its callers import. */
typealias LocatorLocations = Locator.Locations
