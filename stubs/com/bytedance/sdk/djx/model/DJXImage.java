// Stand-in for the drama SDK's image (com.bytedance.sdk.djx.model.DJXImage): not the real SDK.
package com.bytedance.sdk.djx.model;

public class DJXImage {
    public String url;
    public String backupUrl;

    public DJXImage(String url, String backupUrl) {
        this.url = url;
        this.backupUrl = backupUrl;
    }
}
