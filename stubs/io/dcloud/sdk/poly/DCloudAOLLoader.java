// Stand-in for the DCloud ad SDK's entry (io.dcloud.sdk.poly.DCloudAOLLoader): not the real SDK.
// The host initialises it with its application context; adapters read that context back.
package io.dcloud.sdk.poly;

import android.content.Context;

public class DCloudAOLLoader {
    private static final DCloudAOLLoader INSTANCE = new DCloudAOLLoader();
    private Context context;

    public static DCloudAOLLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
