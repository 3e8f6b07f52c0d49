// Stand-in for the Alipay device-security SDK's report result model (the SDK is not served):
// the outcome of a device data report, as the app's report client stores and reads it.
package com.alipay.tscenter.biz.rpc.report.general.model;

import java.util.Map;

public class DataReportResult {
    public boolean success;
    public String resultCode;
    /** Values the service returned (apdid, apdidToken, dynamicKey, ...); null when there are none. */
    public Map<String, String> resultData;
}
