/*
 * Implements the Readium SearchService interface without declaring any members of its own.
 */
package app.search2;

import org.readium.r2.shared.publication.services.search.SearchService;

public final class ReadiumSearchService implements SearchService {
}
