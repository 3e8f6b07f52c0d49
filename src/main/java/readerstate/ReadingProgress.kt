package readerstate

/** How far the reader is in the whole book: [progress] from 0.0 (start) to 1.0 (end). */
data class ReadingProgress(val progress: Double)
