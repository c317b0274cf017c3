// Stand-in for the DCloud ad SDK's drama loader (io.dcloud.sdk.core.module.DCDramaLoader): not the real SDK.
// Holds the activity the host loads dramas for; AOLDramaPage is what an adapter's drama page offers the host.
package io.dcloud.sdk.core.module;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import io.dcloud.sdk.core.interfaces.AOLLoader;

public class DCDramaLoader {
    private final Activity activity;

    public DCDramaLoader(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public interface AOLDramaPage {
        Fragment getFragment();

        void destroy();

        void setHideBack(boolean hideBack);

        void setLoadListener(AOLLoader.DramaPageLoaderListener listener);

        void setDramaListener(AOLLoader.DramaListener listener);

        void setDramaAdListener(AOLLoader.DramaRewardListener listener);

        void setDramaUnlockListener(AOLLoader.DramaUnlockListener listener);
    }
}
