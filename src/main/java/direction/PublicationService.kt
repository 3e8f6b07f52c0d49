package direction

/**
 * A service that comes with a [Publication] (content, cache and so on); [Publication.findService]
 * looks services up by their type.
 */
public interface PublicationService
