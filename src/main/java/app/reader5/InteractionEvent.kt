package app.reader5

/** An event raised from the reader's web content through a reader URL (see [ReaderUrlCodec]). */
interface InteractionEvent
