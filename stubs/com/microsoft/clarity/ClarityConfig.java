// Stand-in for Microsoft Clarity's configuration (session recording and analytics SDK), which can't be had here.
package com.microsoft.clarity;

public final class ClarityConfig {
    public final String projectId;

    public ClarityConfig(String projectId) {
        this.projectId = projectId;
    }
}
