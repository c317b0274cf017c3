// Stand-in for the drama SDK's widget (com.bytedance.sdk.djx.IDJXWidget): not the real SDK.
package com.bytedance.sdk.djx;

import androidx.fragment.app.Fragment;

public interface IDJXWidget {
    Fragment getFragment();

    void destroy();
}
