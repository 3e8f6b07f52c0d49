package com.ralterix.lib.download;

import java.io.Serializable;

/**
 * A file to download: where from, the temp file that holds the bytes so far (a download resumes
 * from it), the file it becomes when complete, and the tag that tells tasks apart.
 */
public class ADownloadEntity implements Serializable {
    private String downloadUrl;
    private String tempPath;
    private String resultPath;
    private String tag;

    public String getDownloadUrl() { return downloadUrl; }

    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }

    public String getTempPath() { return tempPath; }

    public void setTempPath(String tempPath) { this.tempPath = tempPath; }

    public String getResultPath() { return resultPath; }

    public void setResultPath(String resultPath) { this.resultPath = resultPath; }

    public String getTag() { return tag; }

    public void setTag(String tag) { this.tag = tag; }
}
