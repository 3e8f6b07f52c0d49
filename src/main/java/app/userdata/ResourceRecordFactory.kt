package app.userdata

import app.library.UnReportNote

/**
 * The values go to UnReportNote in the same order, so these type parameters must follow its
 * constructor.
 */
class ResourceRecordFactory : Function22<String, String, String?, String?, Int, String, Int, Int, Int, String?, String?, String?, Int, Int, Long, Long, String?, String?, Long?, String?, Int?, Long?, UnReportNote> {
    override fun invoke(p1: String, p2: String, p3: String?, p4: String?, p5: Int, p6: String, p7: Int, p8: Int, p9: Int, p10: String?, p11: String?, p12: String?, p13: Int, p14: Int, p15: Long, p16: Long, p17: String?, p18: String?, p19: Long?, p20: String?, p21: Int?, p22: Long?) = UnReportNote(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22)
}
