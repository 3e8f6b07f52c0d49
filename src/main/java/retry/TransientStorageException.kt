package retry

/** The credential storage is not ready yet (still loading or briefly unavailable); a later try may succeed. */
class TransientStorageException : Exception("credential storage temporarily unavailable")
