package com.ralterix.lib.download;

/** What a listener made of a downloaded file: code 200 when it succeeded, else the code and message. */
public class DealDownloadFileEntity {
    private int resultCode;
    private String message;

    public int getResultCode() { return resultCode; }

    public void setResultCode(int resultCode) { this.resultCode = resultCode; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }
}
