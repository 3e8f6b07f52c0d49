/*
 * A ContentService implementation that declares no members or state of its own.
 */
package app.content;

import org.readium.r2.shared.publication.services.content.ContentService;

public final class EmptyContentService implements ContentService {
}
