package app.reader5

/**
 * Kind of a link the reader's web content raises; [value] is the URL scheme it comes under
 * (see [fromWireValue]).
 */
enum class ContentKind(val value: String) {
    IMAGE("wdimage"),
    BIBLE("wdbible"),
    NOTE("wdnote"),
    SELECTION_STEP("wdselectionstep"),
    TABLE("wdtable"),
    PROBE("wdprobe"),
    ;

    companion object
}
