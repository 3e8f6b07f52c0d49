package app.resource

/**
 * An error met while loading a resource's content.
 */
interface LoadError
